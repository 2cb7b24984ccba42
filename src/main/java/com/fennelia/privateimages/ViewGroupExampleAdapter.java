/*
 * Backs the gallery grid with encrypted thumbnails from the app's external files directory. reload
 * lists the .thumb files sorted by name, decrypts each through the activity's image processor, and
 * stores the path and bitmap in two index-aligned lists. getView draws one cell per image plus a
 * trailing "add" cell, and recycled cells are reset for whichever role they take. Captions live in
 * DictionaryOpenHelper keyed by thumbnail path; they are saved when a caption loses focus and
 * shown again on the next bind. Until reload has run, the count is zero and the grid is empty.
 */
package com.fennelia.privateimages;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnovia.showcaseview.ShowcaseView;
import com.jalnovia.showcaseview.targets.ViewTarget;
import com.fennelia.db.DictionaryOpenHelper;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class ViewGroupExampleAdapter extends BaseAdapter {
    private final SafePicActivity context;
    /**
     * Stores captions keyed by the thumbnail's absolute path.
     */
    DictionaryOpenHelper dictionaryHelper = null;
    private List<String> images = new ArrayList<>();
    /**
     * Kept index-aligned with images; getView appends a bitmap when it is missing.
     */
    private List<Bitmap> bitmaps = new LinkedList<>();
    /**
     * False until reload, which keeps getCount at zero before any listing.
     */
    private boolean reloadEverCalled = false;

    public ViewGroupExampleAdapter(SafePicActivity context) {
        this.context = context;
        dictionaryHelper = new DictionaryOpenHelper(context);
    }

    @Override
    public int getCount() {
        // The extra one is the add cell; with three images there are four cells and position 3 is
        // the add cell.
        return reloadEverCalled ? images.size() + 1 : 0;
    }

    @Override
    public final String getItem(int position) {
        // Valid only below images.size(); getView never calls it for the add cell.
        return this.images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Removes from both lists so that paths and bitmaps stay aligned.
     */
    final void remove(int index) {
        images.remove(index);
        bitmaps.remove(index);
    }

    public final void addImage(String image, Bitmap bitmap) {
        // An image whose bitmap is null is left out entirely, so the two lists never drift apart.
        if (bitmap != null) {
            this.images.add(image);
            this.bitmaps.add(bitmap);
        }
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {

        final CustomViewGroup viewGroup;
        // A recycled cell may have held the other role before, so every branch below resets its
        // image, text and listeners.
        if (convertView != null) {
            viewGroup = (CustomViewGroup) convertView;
        } else {
            LayoutInflater inflater = context.getLayoutInflater();
            viewGroup = (CustomViewGroup) inflater.inflate(R.layout.grid_cell, parent, false);
        }

        viewGroup.setAdapter(this);

        // The extra last cell is the "add" cell
        final boolean isAddCell = position == this.images.size();

        if (isAddCell) {
            final ImageView imageView = viewGroup.getImageView();
            // Clears the bitmap a recycled cell may still show.
            imageView.setImageBitmap(null);

            viewGroup.setIsAdd();
            viewGroup.getTextView().setEnabled(false);
            // Drops any caption listener left from an image cell, so the add cell never writes a
            // caption.
            viewGroup.getTextView().setOnFocusChangeListener(null);

            // The add cell's click listeners are attached only in this branch, together with the
            // showcase overlay.
            if (context.displayShowcaseAdd()) {
                ShowcaseView.ConfigOptions configOptions = new ShowcaseView.ConfigOptions();
                configOptions.noButton = true;
                final ShowcaseView showcaseView = ShowcaseView.insertShowcaseView(new ViewTarget(viewGroup.findViewById(R.id.delbutton)), context, R.string.showcase_add_title, R.string.showcase_add_detail, configOptions);
                showcaseView.setScaleMultiplier(0.6f);
                showcaseView.findViewById(R.id.showcase_button).setVisibility(View.GONE);

                viewGroup.setClickable(true);
                viewGroup.setShowCaseView(showcaseView);
                viewGroup.setOnClickListener(viewGroup.new AddActionClickListener());
                viewGroup.getImageView().setOnClickListener(viewGroup.new AddActionClickListener());
            }

        } else {
            final TextView theTextView = viewGroup.getTextView();
            theTextView.setEnabled(true);
            String fileName = this.getItem(position);

            viewGroup.setPreviewFileName(fileName);

            ImageView imageView = viewGroup.getImageView();

            Bitmap bm;
            SafePicActivity context = (SafePicActivity) parent.getContext();

            // The cached bitmap is used if there is one; otherwise the thumbnail is decrypted from
            // its path and appended to the cache.
            if (position < bitmaps.size()) {
                bm = this.bitmaps.get(position);
            } else {
                bm = context.getImageProcessor().decrypt(new File(this.getItem(position)));
                this.bitmaps.add(bm);
            }
            imageView.setImageBitmap(bm);


            final Button deleteButton = ((Button) viewGroup.findViewById(R.id.delbutton));
            deleteButton.setBackgroundResource(android.R.drawable.ic_delete);
            deleteButton.setTextColor(Color.RED);

            deleteButton.setOnClickListener(new DeleteClickListener(viewGroup));

            theTextView.setTypeface(theTextView.getTypeface(), Typeface.BOLD);
            // Losing focus restores bold and saves the caption; gaining focus switches to italic
            // and asks for the soft keyboard.
            theTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public final void onFocusChange(View v, boolean hasFocus) {
                    if (v.getId() == R.id.title) {
                        EditText textView = (EditText) v;
                        if (!hasFocus) {
                            textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
                            // The key is the path at the position captured when this listener was
                            // built.
                            dictionaryHelper.setValue(getItem(position), textView.getText().toString());
                        } else {
                            textView.setTypeface(textView.getTypeface(), Typeface.NORMAL);
                            textView.setTypeface(textView.getTypeface(), Typeface.ITALIC);
                            InputMethodManager mgr = (InputMethodManager) ViewGroupExampleAdapter.this.context
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            mgr.showSoftInput(textView, InputMethodManager.SHOW_IMPLICIT);
                        }
                    }
                }
            });

            if (dictionaryHelper.getValue(this.getItem(position)) != null) {
                viewGroup.getTextView().setText(dictionaryHelper.getValue(this.getItem(position)));
            } else {
                // A recycled cell still holds the caption of the image it showed before.
                viewGroup.getTextView().setText("");
            }

            viewGroup.getImageView().setOnClickListener(new PreviewClickListener(viewGroup));

            viewGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // Clearing focus inside the cell makes an edited caption lose focus, which
                    // saves it through the focus listener.
                    v.clearFocus();
                }
            });
        }

        viewGroup.setPosition(position);

        return viewGroup;
    }

    public final void reload() {
        File outDir = new File(context.getExternalFilesDir(null), "");
        // list() returns null when the directory cannot be read; then nothing is added, but the
        // flag below still turns on the add cell.
        if (outDir.list() != null) {
            File[] files = outDir.listFiles(new FileFilter() {
                public final boolean accept(File pathname) {
                    return (pathname.getName()).endsWith(".thumb");
                }
            });
            // Sorting by name gives a stable order, since listFiles guarantees none.
            Arrays.sort(files, new Comparator<File>() {
                public final int compare(File f1, File f2) {
                    return f1.getName().compareTo(f2.getName());
                }
            });

            for (File imageFile : files) {
                // Each thumbnail is decrypted now and appended after any images already held.
                this.addImage(imageFile.getAbsolutePath(), context.getImageProcessor().decrypt(imageFile));
            }

        }
        reloadEverCalled = true;
    }

    final void dispatchTakePictureIntent() {
        // One picture is expected from the camera; verifyCanAddPictures decides whether the
        // capture is started.
        context.setImagesToEncrypt(1);
        if (context.verifyCanAddPictures()) {
            context.dispatchTakePictureIntent();
        }
    }
}
