/*
 * Shows a read-only preview of an item such as a notice or homework entry, built from the
 * launching intent's extras. onCreate sets up the toolbar and passes the extras to populateNotice.
 * populateNotice fills the text views, hides rows whose optional extras are missing or empty, and
 * then lists attachments. Images become tappable thumbnails that open ImageFullViewActivity. When
 * a file extension extra is set, addPdfView replaces them with one pdf icon that opens the file in
 * an outside viewer.
 */
package com.misato.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.misato.R;
import com.misato.utils.AppUtils;

import common.base.activity.BaseActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * this class is for showing the event  like notices/homework in preview
 */
public class PreviewActivity extends BaseActivity {

    @BindView(R.id.txtTitle)
    TextView mTxtTitle;
    @BindView(R.id.txtTitleDetail)
    TextView mTxtTitleDetail;
    @BindView(R.id.txtTime)
    TextView mTxtTime;
    @BindView(R.id.txtlblTime)
    TextView mTxtlblTime;
    @BindView(R.id.txtFromDate)
    TextView mTxtFromDate;
    @BindView(R.id.txtDateFrom)
    TextView mTxtDateFrom;
    @BindView(R.id.txtContent)
    TextView mTxtContent;
    @BindView(R.id.linearImage)
    LinearLayout mLinearImage;
    @BindView(R.id.txtSendTo)
    TextView mTxtSendTo;
    @BindView(R.id.txtNoticeFor)
    TextView mTxtNoticeFor;
    @BindView(R.id.txtDummyNoticeFor)
    TextView mtxtDummyNoticeFor;
    @BindView(R.id.txtClass)
    TextView mTxtClass;
    @BindView(R.id.txtSubject)
    TextView mTxtSubject;
    @BindView(R.id.txtTeacher)
    TextView mTxtTeacher;
    @BindView(R.id.txtSendLayout)
    LinearLayout mTxtSendLayout;
    @BindView(R.id.txtDetailsPhoto)
    TextView txtDetailsPhoto;
    @BindView(R.id.txtCreatedDate)
    TextView mTxtCreatedDate;
    @BindView(R.id.txtType)
    TextView mTxtType;

    /**
     * Returns activity layout id.
     *
     * @return activity layout id.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_preview;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);

        if (hasToolbar()) {
            setSupportActionBar(getToolbar());
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(AppUtils.getDrawable(this, R.drawable.ic_up));
            getSupportActionBar().setTitle("Preview");
        }

        Bundle bundle = getIntent().getExtras();

        // Without extras, the views keep whatever the layout defines.
        if (bundle != null) {
            String strType = bundle.getString("MisaTo.intent.extra.CALL_FROM");
            boolean isDiary = strType.equalsIgnoreCase("Work");
            populateNotice(bundle);
        }
    }

    /**
     * populate screen data
     *
     * @param bundle Bundle containing screen data
     */
    private void populateNotice(Bundle bundle) {
        // The title and its label show together only when the TITLE extra is non-empty; otherwise
        // both are hidden.
        if (bundle.containsKey(AppUtils.TITLE) && !TextUtils.isEmpty(bundle.getString(AppUtils.TITLE))) {
            mTxtTitleDetail.setText(bundle.getString(AppUtils.TITLE));
            mTxtTitle.setVisibility(View.VISIBLE);
            mTxtTitleDetail.setVisibility(View.VISIBLE);

        } else {
            mTxtTitle.setVisibility(View.GONE);
            mTxtTitleDetail.setVisibility(View.GONE);
        }
        // When the DATE extra is absent or empty, the date value and its label are hidden
        // together; the FROM_DATE row below follows the same rule.
        if (bundle.containsKey("MisaTo.intent.extra.DATE") && !TextUtils.isEmpty(bundle.getString("MisaTo.intent.extra.DATE"))) {
            mTxtTime.setText(bundle.getString("MisaTo.intent.extra.DATE"));
        } else {
            mTxtTime.setVisibility(View.GONE);
            mTxtlblTime.setVisibility(View.GONE);
        }

        if (bundle.containsKey("MisaTo.intent.extra.FROM_DATE") &&
                !TextUtils.isEmpty(bundle.getString("MisaTo.intent.extra.FROM_DATE"))) {
            mTxtFromDate.setText(bundle.getString("MisaTo.intent.extra.FROM_DATE"));
        } else {
            mTxtFromDate.setVisibility(View.GONE);
            mTxtDateFrom.setVisibility(View.GONE);
        }

        // The description is rendered as HTML, and LinkMovementMethod makes any links in it
        // tappable.
        mTxtContent.setText(Html.fromHtml(bundle.getString("MisaTo.intent.extra.DESCRIPTION")));
        mTxtContent.setMovementMethod(LinkMovementMethod.getInstance());
        mTxtCreatedDate.setText(bundle.getString("MisaTo.intent.extra.SELECTED_DATE"));
        mTxtSubject.setText(bundle.getString("MisaTo.intent.extra.SUBJECT"));
        mTxtTeacher.setText(bundle.getString("MisaTo.intent.extra.TEACHER"));
        mTxtClass.setText(bundle.getString("MisaTo.intent.extra.CLASS_NAME"));
        mtxtDummyNoticeFor.setText(bundle.getString("extra_entity_for"));

        // Images arrive as Uris; a missing extra gives null, which addImageViews treats as no
        // images.
        ArrayList<Uri> imagePathList = bundle.getParcelableArrayList("MisaTo.intent.extra.IMAGES");

        addImageViews(imagePathList);

        /*
         * A document path replaces the image views with a pdf view
         * */
        if (bundle.containsKey(AppUtils.FILE_EXTENSION) &&
                !TextUtils.isEmpty(bundle.getString(AppUtils.FILE_EXTENSION))) {
            addPdfView(bundle.getString(AppUtils.FILE_EXTENSION));
        }
    }

    /**
     * Add Image view
     *
     * @param imagePathList Array of image path
     */
    private void addImageViews(final ArrayList<Uri> imagePathList) {
        // The container is cleared first so repeated calls do not stack thumbnails.
        mLinearImage.removeAllViews();

        if (imagePathList != null) {
            if (imagePathList.size() > 0) {
                txtDetailsPhoto.setVisibility(View.VISIBLE);

                // Each thumbnail gets a sequential view id starting at 0, so three images get ids
                // 0, 1 and 2.
                int id = 0;
                for (int i = 0; i < imagePathList.size(); i++) {
                    // Inflated with no parent, so the row takes the container's default layout
                    // params when added.
                    View child = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.image_view_home_work, null);

                    final ImageView imageViewCross = (ImageView) child.findViewById(R.id.imageviewMain);
                    View btnCross = child.findViewById(R.id.btnCross);

                    // The cross button is hidden because thumbnails here can only be viewed.
                    btnCross.setVisibility(View.GONE);
                    imageViewCross.setId(id);
                    id++;

                    // The gallery icon is set first, then Glide loads the Uri center-cropped into
                    // the same view.
                    imageViewCross.setImageDrawable(AppUtils.getDrawable(this, R.drawable.gallery_info));

                    Glide.with(this)
                            .load(imagePathList.get(i))
                            .centerCrop()
                            .into(imageViewCross);

                    // finalI fixes the loop index for the listener, which passes that image's Uri
                    // as a string to the full-screen viewer.
                    final int finalI = i;
                    imageViewCross.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent galleryIntent = new Intent(PreviewActivity.this, ImageFullViewActivity.class);
                            galleryIntent.putExtra(AppUtils.IMAGEPATHDETAIL, String.valueOf(imagePathList.get(finalI)));
                            startActivity(galleryIntent);
                        }
                    });
                    mLinearImage.addView(child);
                }
            }
        }
    }

    /**
     * This method gets called when add documents are there
     *
     * @param filePath File path of the document
     */
    private void addPdfView(final String filePath) {
        final Context ctx = this;
        mLinearImage.removeAllViews();

        // The attachments header is shown for the document even when there were no images.
        txtDetailsPhoto.setVisibility(View.VISIBLE);
        View child = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.image_view_home_work, null);

        ImageView imageViewCross = (ImageView) child.findViewById(R.id.imageviewMain);
        View btnCross = child.findViewById(R.id.btnCross);
        btnCross.setVisibility(View.GONE);
        imageViewCross.setImageDrawable(AppUtils.getDrawable(this, R.drawable.pdf));
        imageViewCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Only an existing file is opened; a tap on a missing path does nothing.
                    File pdfFile = new File(filePath);

                    if (pdfFile.exists()) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // The file is shared through a FileProvider whose authority is the package
                        // name plus .provider, and the read grant lets the receiving viewer open
                        // the content Uri.
                        Uri formedUri = FileProvider.getUriForFile(ctx, ctx.getApplicationContext().getPackageName() + ".provider", pdfFile);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setDataAndType(formedUri, "application/pdf");
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        mLinearImage.addView(child);
    }
}
