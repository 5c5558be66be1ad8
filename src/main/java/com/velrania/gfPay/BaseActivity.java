package com.velrania.gfPay;

import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.velrania.gfPay.fragment.BaseFragment;

/**
 * Base of the app's activities. Hosts that show a page put it in R.id.fragment_container, whose
 * page may keep the back key.
 */
public class BaseActivity extends AppCompatActivity {

    protected void showFragment(BaseFragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        Fragment page = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (page instanceof BaseFragment && ((BaseFragment) page).shouldInterceptBack()) {
            return;
        }
        super.onBackPressed();
    }
}
