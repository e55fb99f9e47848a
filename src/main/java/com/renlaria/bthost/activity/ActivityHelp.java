/*
 * Static help screen: inflates the help layout into the shared ActivityFrame body and adds no
 * behaviour of its own.
 */
package com.renlaria.bthost.activity;

import android.os.Bundle;

import com.renlaria.bthost.R;
import com.renlaria.bthost.activity.base.ActivityFrame;

public class ActivityHelp extends ActivityFrame
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        AppendMainBody(R.layout.help);
    }
}
