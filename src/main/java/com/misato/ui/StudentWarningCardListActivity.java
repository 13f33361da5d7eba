package com.misato.ui;

public class StudentWarningCardListActivity extends SimpleActivity {

    @Override
    protected CharSequence getScreenTitle() {
        // Card type "A" lists appreciation cards, "W" warning cards.
        return "A".equalsIgnoreCase(getIntent().getStringExtra("MisaTo.intent.extra.card_type"))
                ? "Appreciation Cards" : "Warning Cards";
    }
}
