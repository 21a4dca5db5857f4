/*
 * An activity that adds nothing to what BaseActivity already provides.
 */
package com.evraren.player.activity.main;

import com.evraren.player.activity.BaseActivity;

public class GuideActivity extends BaseActivity {
}
