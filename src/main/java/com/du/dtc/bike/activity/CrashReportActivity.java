package com.du.dtc.bike.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.du.dtc.bike.R;

import app.core.BaseActivity;
import app.core.CrashReportClickListener;
import app.core.EdgeToEdgeHelper;

/** Shown by CrashHandler after an uncaught exception: the report (extra CRASH_INFO), details, restart. */
public class CrashReportActivity extends BaseActivity {
    public static final int DEFAULT_FLAG = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        EdgeToEdgeHelper.enable(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crash_report);
        EdgeToEdgeHelper.applyInsets(findViewById(R.id.main));
        String report = getIntent().getStringExtra("CRASH_INFO");
        TextView summary = findViewById(R.id.crash_report_summary);
        if (report != null) {
            // The summary is the exception line, which follows CrashHandler's header after a blank line.
            String[] parts = report.split("\n\n", 2);
            String firstLine = parts[parts.length - 1].trim().split("\n", 2)[0];
            summary.setText(getString(R.string.crash_report_summary, firstLine));
        }
        findViewById(R.id.crash_report_btn_details).setOnClickListener(new CrashReportClickListener(this, 0));
        findViewById(R.id.crash_report_btn_restart).setOnClickListener(new CrashReportClickListener(this, 1));
    }
}
