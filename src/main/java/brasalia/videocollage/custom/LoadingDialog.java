/*
 * A dialog that cannot be cancelled and has a transparent window background, showing an animated
 * block loader and a text line set through setProgressText.
 */
package brasalia.videocollage.custom;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import com.ldoublem.loadingviewlib.view.LVBlock;

import brasalia.videocollage.R;

public class LoadingDialog extends Dialog {
    private TextView progressText;
    private LVBlock progressBlock;


    public LoadingDialog(Context context) {
        super(context);
        setCancelable(false);
        // Clears the window background so that only the layout's own drawing shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.dialog_progess);

        progressBlock = (LVBlock) findViewById(R.id.lv_block);
        progressText = (TextView) findViewById(R.id.tv_progress);
        progressBlock.isShadow(true);
        // The animation starts in the constructor, so it is already running when the dialog is
        // shown.
        progressBlock.startAnim(500);
    }

    public void setProgressText(String text){
        progressText.setText(text);
    }
}
