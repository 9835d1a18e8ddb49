package com.belronor.android.weather.ui;
public class UGCExternalFormSubmissionActivity extends android.app.Activity {}
