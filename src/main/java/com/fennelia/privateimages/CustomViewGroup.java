/*
 * Provides one list row as a frame layout whose adapter, position and thumbnail path are kept in
 * package-private fields. The delete, confirm and preview listeners read those fields directly.
 * setIsAdd turns the row's button into an add button that starts taking a picture through the
 * adapter and hides the showcase hint if one was set.
 */
package com.fennelia.privateimages;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jalnovia.showcaseview.ShowcaseView;

public class CustomViewGroup extends FrameLayout
{
    ViewGroupExampleAdapter adapter;
    int position;
    /**
     * Path of the row's .thumb file. PreviewClickListener treats null or empty as no image, and
     * ConfirmDeleteClickListener derives the .enc path from it.
     */
    String previewFileName;
	private ShowcaseView showCaseView;

	public CustomViewGroup(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public CustomViewGroup(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public CustomViewGroup(Context context)
    {
        super(context);
    }

    /**
     * setAdapter must be called first: the adapter is used at the end of this method and again
     * when the button is clicked.
     */
    public final void setIsAdd() {
        final Button button = (Button) this.findViewById(R.id.delbutton);
        button.setBackgroundResource(android.R.drawable.ic_input_add);
        button.setTextColor(this.getContext().getResources().getColor(R.color.Green));
        // Replaces any listener already on the button, so clicks no longer lead to deletion.
        button.setOnClickListener(new AddActionClickListener());
        adapter.notifyDataSetChanged();
    }

    public class AddActionClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            adapter.dispatchTakePictureIntent();
            // The hint is hidden only if setShowCaseView supplied one; otherwise the click just
            // starts the picture intent.
            if (CustomViewGroup.this.showCaseView!=null){
            	CustomViewGroup.this.showCaseView.hide();
            }
        }
    }

    /**
     * Looks the child view up by id on every call; this returns null if the inflated layout lacks
     * that id.
     */
    public final ImageView getImageView() {
        return (ImageView) findViewById(R.id.icon);
    }
    public final void setAdapter(ViewGroupExampleAdapter adapter) {
        this.adapter = adapter;
    }
    public final void setPosition(int position) {
        this.position = position;
    }
    public final EditText getTextView() {
        return (EditText) findViewById(R.id.title);
    }
    public final void setPreviewFileName(String previewFileName) {
        this.previewFileName = previewFileName;
    }

	public final void setShowCaseView(ShowcaseView showCaseView) {
		this.showCaseView = showCaseView;
	}
}
