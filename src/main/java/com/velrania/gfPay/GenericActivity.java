/*
 * Reads the Action and optional title from the launching Intent, asks FragmentFactory for the
 * matching page and shows it in the container. It closes at once when no page comes back. A
 * fragment lifecycle listener puts the title on the page's toolbar as soon as the page's view
 * exists.
 */
package com.velrania.gfPay;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import com.velrania.gfPay.bean.Action;
import com.velrania.gfPay.fragment.BaseFragment;
import com.velrania.gfPay.fragment.FragmentFactory;

/**
 * Hosts the page that FragmentFactory makes for the Action under "EXTRA_ACTION". A non-empty
 * "EXTRA_TITLE_NAME" is shown in the page's own toolbar (R.id.toolbar).
 */
public class GenericActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);

        final String title = getIntent().getStringExtra("EXTRA_TITLE_NAME");
        // Registered before showFragment so the page's view creation is seen; false limits it to
        // pages of this manager, not their child fragments.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
                Toolbar toolbar = (Toolbar) v.findViewById(R.id.toolbar);
                if (toolbar != null && !TextUtils.isEmpty(title)) {
                    toolbar.setTitle(title);
                }
            }
        }, false);

        BaseFragment fragment = FragmentFactory.createFragmentByAction((Action) getIntent().getSerializableExtra("EXTRA_ACTION"));
        if (fragment == null) {
            finish();
            return;
        }
        showFragment(fragment);
    }
}
