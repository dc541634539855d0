/*
 * Base activity for these screens: it installs the custom toolbar layout in the support action bar
 * and sends taps on the back icon or its container to onBack. onBack returns to MainActivity in a
 * fresh task. Subclasses call this onCreate before their own setContentView, so the back views are
 * found among the views supplied by the toolbar.
 */
package com.ixrorex.ixrorex.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.ixrorex.ixrorex.R;

/**
 ToolbarActivity implementa la ToolBar e definisce le funzioni "onClick" e il pulsante di ritorno
 */

public class ToolbarActivity extends AppCompatActivity implements View.OnClickListener{
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.toolbar);
            getSupportActionBar().setElevation(1.0f);
        }
        ImageButton  back = (ImageButton) findViewById(R.id.back);
        back.setOnClickListener(this);
        LinearLayout back_container= (LinearLayout) findViewById(R.id.back_container);
        back_container.setOnClickListener(this);
    }

    /**
     * Subclasses that override this must call super, as PreferitiActivity does, or the back
     * controls stop working.
     */
    @Override
    public void onClick(View view) {
        System.out.println("on click "+view.getId());
        if(view.getId()==R.id.back ||view.getId()==R.id.back_container ){
            System.out.println("on back");
            onBack();
        }
    }

    /**
     * NEW_TASK combined with CLEAR_TASK drops every activity in the current task, so MainActivity
     * becomes the only screen left.
     */
    public void onBack(){
        Intent menuIntent = new Intent(this, MainActivity.class);
        menuIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        finish();
        startActivity(menuIntent);
    }


}
