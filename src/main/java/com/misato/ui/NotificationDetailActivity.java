/*
 * Acts as a pass-through screen: it reads the NOTICE_TYPE extra, picks a target activity for it,
 * forwards the incoming ids in a bundle and then finishes within the same onCreate. A missing or
 * unmatched type starts nothing, and the screen still finishes.
 */
package com.misato.ui;

import android.content.Intent;
import android.os.Bundle;

import butterknife.ButterKnife;

import com.misato.Fragment.PreviousWarningCardFragment;
import com.misato.R;
import com.misato.utils.AppUtils;

import common.base.activity.BaseActivity;

public class NotificationDetailActivity extends BaseActivity {
  @Override protected int getLayoutId() {
    return R.layout.content_web_view;
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ButterKnife.bind(this);
// Without extras nothing is launched, and control goes straight to finish below.
if (getIntent().getExtras() !=null ) {
  if (getIntent().getExtras()
      .containsKey(AppUtils.NOTICE_TYPE)
      && getIntent().getStringExtra(AppUtils.NOTICE_TYPE) != null) {
    Intent goTo = null;
    Bundle bundle = new Bundle();

    // Matching ignores case. Notice and Work both open NotificationViewActivity, and a type that
    // matches no branch leaves goTo null.
    if (getIntent().getStringExtra(AppUtils.NOTICE_TYPE)
        .equalsIgnoreCase("Notice")) {
      goTo = new Intent(NotificationDetailActivity.this, NotificationViewActivity.class);
    } else if (getIntent().getStringExtra(AppUtils.NOTICE_TYPE)
        .equalsIgnoreCase("Work")) {
      goTo = new Intent(NotificationDetailActivity.this, NotificationViewActivity.class);
    } else if (getIntent().getStringExtra(AppUtils.NOTICE_TYPE)
        .equalsIgnoreCase("WCardApproval")) {
      goTo = new Intent(NotificationDetailActivity.this, AdminWaningCardActivity.class);
    } else if (getIntent().getStringExtra(AppUtils.NOTICE_TYPE)
        .equalsIgnoreCase("WCardParent")) {
      goTo = new Intent(NotificationDetailActivity.this,
          FragmentHolderActivity.class);
      // These two extras are set on the intent directly. putExtras later adds the bundle's keys,
      // which differ from these, so both sets arrive.
      goTo.putExtra("MisaTo.intent.extra.frag_tag", PreviousWarningCardFragment.TAG);
      goTo.putExtra("MisaTo.intent.extra.CALL_FROM", "Dashboard");
    } else if (getIntent().getStringExtra(AppUtils.NOTICE_TYPE)
        .equalsIgnoreCase("ParentNoteComment")) {
      goTo = new Intent(NotificationDetailActivity.this, AdminNoteDetailActivity.class);
    } else if (getIntent().getStringExtra(AppUtils.NOTICE_TYPE)
        .equalsIgnoreCase("Outpass")) {
      goTo = new Intent(NotificationDetailActivity.this, OutpassActivity.class);
    }

    // The same keys are forwarded for every type. getStringExtra returns null for an absent key,
    // so that key is stored with a null value.
    bundle.putString("extra_activity_from", "Notification");
    bundle.putString("MisaTo.intent.extra.ID",
        getIntent().getStringExtra(AppUtils.ID));
    bundle.putString("MisaTo.intent.extra.NOTICE_TYPE",
        getIntent().getStringExtra(AppUtils.NOTICE_TYPE));
    bundle.putString("MisaTo.intent.extra.CLASS_ID",
        getIntent().getStringExtra(AppUtils.CLASS_ID));
    bundle.putString("MisaTo.intent.extra.card_type",
        getIntent().getStringExtra(AppUtils.CARD_TYPE));
    bundle.putString("MisaTo.intent.extra.STUDENT_ID",
        getIntent().getStringExtra(AppUtils.STUDENT_ID));

    if (goTo != null) {
      goTo.putExtras(bundle);
      startActivity(goTo);
    }
  }
}
    // Runs whether or not a target was started, so this screen never stays open.
    finish();

  }

}
