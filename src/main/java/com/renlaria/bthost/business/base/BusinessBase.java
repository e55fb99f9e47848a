/*
 * Common parent of the business classes; its constructor keeps nothing.
 */
package com.renlaria.bthost.business.base;

import android.content.Context;

/**
 * Base of the business classes; each keeps the context and table classes it needs.
 */
public class BusinessBase {

	public BusinessBase(Context pContext) {
	}
}
