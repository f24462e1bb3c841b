/*
 * A one-button test screen that opens the share dialog and shows in a toast which share option was
 * picked.
 */
package com.landaren.jike.test;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.landaren.jike.R;
import com.landaren.jike.base.BaseActivity;
import com.landaren.jike.manager.port.IDialogManager;
import com.landaren.jike.ui.fragment.dialog.ShareDialog;

public class TestActivity2 extends BaseActivity implements IDialogManager {
    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.test_main);
        findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mDialogManager is reached through IDialogManager. The second argument is null,
                // and the listener receives the picked option's index, so index 2 shows the toast
                // "index2".
                mDialogManager.showShareDialog(TestActivity2.this, null, new ShareDialog.OnShareSelectedListener() {
                    @Override
                    public void onShareSelected(int index) {
                        Toast.makeText(getApplicationContext(), "index" + index, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }
}
