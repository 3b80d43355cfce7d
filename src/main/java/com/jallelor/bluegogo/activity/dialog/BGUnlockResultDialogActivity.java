/*
 * Shows a one-button result dialog whose image, title, message and button label all come from the
 * launching intent; pressing the button just closes it.
 */
package com.jallelor.bluegogo.activity.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.activity.base.LoadingActivity;

public class BGUnlockResultDialogActivity extends LoadingActivity
{
    private ImageView imageView;
    private TextView titleView;
    private TextView contentView;
    private TextView okButton;
    public BGUnlockResultDialogActivity()
    {
    }

    /**
     * Launched with startActivity, so no result goes back to the caller. imageId must be a
     * drawable resource id, because onCreate passes it straight to setImageResource.
     */
    public static void start(Context context, int imageId, String title, String content, String okButtonTitle)
    {
        Intent intent = new Intent(context,BGUnlockResultDialogActivity.class);
        intent.putExtra("imageId",imageId);
        intent.putExtra("title",title);
        intent.putExtra("content",content);
        intent.putExtra("",okButtonTitle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_activity_unlock_result);
        imageView = (ImageView)findViewById(R.id.iv_image);
        titleView = (TextView)findViewById(R.id.tv_title);
        contentView = (TextView)findViewById(R.id.tv_content);
        okButton = (TextView)findViewById(R.id.tv_ok);

        // -1 is used when no image id was passed.
        imageView.setImageResource(getIntent().getIntExtra("imageId",-1));
        titleView.setText(getIntent().getStringExtra("title"));
        contentView.setText(getIntent().getStringExtra("content"));
        okButton.setText(getIntent().getStringExtra(""));

        // Closing is the only action, and nothing is reported back to the caller.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
