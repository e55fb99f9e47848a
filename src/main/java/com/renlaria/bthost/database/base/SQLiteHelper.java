/*
 * Keeps one SQLiteOpenHelper per application context. When the file is created or its version
 * rises, it builds every table class listed in R.array.SQLiteDALClassName by reflection and lets
 * each create or upgrade its own table, in list order.
 */
package com.renlaria.bthost.database.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renlaria.bthost.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's one database. Its tables are made by the table classes that R.array.SQLiteDALClassName
 * names.
 */
public class SQLiteHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "BTHostDataBase.db";
	private static final int DATABASE_VERSION = 1;
	private static SQLiteHelper INSTANCE = null;
	private Context mContext;

	private SQLiteHelper(Context p_Context) {
		super(p_Context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = p_Context;
	}

	public static synchronized SQLiteHelper GetInstance(Context p_Context) {
		Context _AppContext = p_Context.getApplicationContext();
		// A different application context gets a new helper, so the helper held is always the one
		// for the current application.
		if (INSTANCE == null || INSTANCE.mContext != _AppContext) {
			INSTANCE = new SQLiteHelper(_AppContext);
		}
		return INSTANCE;
	}

	private List<SQLiteDALBase> GetTables() {
		List<SQLiteDALBase> _List = new ArrayList<SQLiteDALBase>();
		for (String _ClassName : mContext.getResources().getStringArray(R.array.SQLiteDALClassName)) {
			try {
				// Each listed class needs a public constructor taking a Context. Any failure
				// becomes an IllegalStateException naming the class, which stops the create or
				// upgrade.
				_List.add((SQLiteDALBase) Class.forName(_ClassName)
						.getConstructor(Context.class).newInstance(mContext));
			} catch (Exception e) {
				throw new IllegalStateException(_ClassName, e);
			}
		}
		return _List;
	}

	@Override
	public void onCreate(SQLiteDatabase p_DataBase) {
		for (SQLiteDALBase _Table : GetTables()) {
			_Table.OnCreate(p_DataBase);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase p_DataBase, int p_OldVersion, int p_NewVersion) {
		for (SQLiteDALBase _Table : GetTables()) {
			_Table.OnUpgrade(p_DataBase);
		}
	}
}
