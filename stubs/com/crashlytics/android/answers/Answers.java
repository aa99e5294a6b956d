// Stand-in for com.crashlytics.android.answers.Answers (served by no registry): a kit that reports
// nothing.
package com.crashlytics.android.answers;

import io.fabric.sdk.android.Kit;

public class Answers extends Kit {
}
