/*
 * Base class for the app's fragments. It builds the stock full-screen views that subclasses swap
 * into a shared, lazily created content layout: a spinning loading view, a cached empty view, and
 * a failure view whose taps call reloadFragment. It also manages a single reusable loading dialog
 * and carries one Serializable argument under the "SERIALIZABLE" key. getContext does not hand
 * back null once the fragment has detached, so view builders can still run from late network
 * callbacks. Pages open by packing a title and an Action into an Intent for GenericActivity.
 */
package com.velrania.gfPay.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velrania.gfPay.AlphaPayApplication;
import com.velrania.gfPay.GenericActivity;
import com.velrania.gfPay.R;
import com.velrania.gfPay.bean.Action;
import com.velrania.gfPay.image.UiUtils;

import java.io.Serializable;

public abstract class BaseFragment extends Fragment {
    /**
     * Set by setupToolbar; stays null when the given root layout has no view with the toolbar id.
     */
    protected Toolbar toolbar;

    /**
     * Created lazily by getContentLayout and then kept for the fragment's life, including across
     * reloadFragment, so subclasses that read this field directly must have called
     * getContentLayout first.
     */
    protected LinearLayout contentLayout;

    /**
     * Created by the first showLoading or showLoadingWithMessage call and reused afterwards, so a
     * message passed later to showLoadingWithMessage never reaches an existing dialog.
     */
    protected Dialog loadingDialog;

    /**
     * Cached by getEmptyView, which returns this same instance on every call.
     */
    protected LinearLayout emptyView;

    /**
     * Replaced by a new set each time createLoadingView runs.
     */
    private AnimationSet loadingAnimation;

    /**
     * Context from the latest onAttach, used by getContext after the framework's own reference is
     * gone.
     */
    private Context attachedContext;

    /**
     * True between a reloadFragment call and its posted re-add, so repeated taps on the failure
     * view start only one reload.
     */
    private boolean reattaching = false;

    /**
     * One full turn per second (0 to 359 degrees around the view centre), repeated forever; the
     * linear interpolator keeps the speed even, with no slow-down at each lap.
     */
    private void createRotateAnimation() {
        loadingAnimation = new AnimationSet(true);
        RotateAnimation rotateAnimation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setStartOffset(0);
        rotateAnimation.setDuration(1000);
        LinearInterpolator lin = new LinearInterpolator();
        loadingAnimation.setInterpolator(lin);
        loadingAnimation.addAnimation(rotateAnimation);
    }

    /**
     * Does nothing when no dialog exists yet or it is already hidden; the dialog object is kept so
     * showLoading can show it again.
     */
    protected void dismissDialog() {
        if(loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * The layout is inflated without a parent, so match-parent params are set explicitly to make
     * it fill a LinearLayout container.
     */
    public View getEmptyView() {
        if(emptyView == null) {
            emptyView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.generic_empty, null);
            LinearLayout.LayoutParams params= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            emptyView.setLayoutParams(params);
            emptyView.setGravity(Gravity.CENTER);
        }
        return emptyView;
    }

    /**
     * Unlike the empty view, a new failure view is inflated on every call. Both the icon and the
     * tip text trigger reloadFragment, which rebuilds the views through onCreateView.
     */
    public View createFailureView() {
            LinearLayout failureView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.generic_failure, null);
            failureView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            failureView.setGravity(Gravity.CENTER);

            failureView.findViewById(R.id.icon).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reloadFragment();
                }
            });
            failureView.findViewById(R.id.tv_failure_tips).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reloadFragment();
                }
            });
        return failureView;
    }

    /**
     * Each call inflates a fresh view and starts a new endless spin on its image, which runs until
     * the view is removed.
     */
    public View createLoadingView() {
        View loadingView = LayoutInflater.from(getContext()).inflate(R.layout.page_loading, null);

        final ImageView img = (ImageView)loadingView.findViewById(R.id.iv_rotate);

        createRotateAnimation();

        img.startAnimation(loadingAnimation);

        return loadingView;
    }

    /**
     * Returns null when no arguments exist or nothing is stored under the key that
     * setSerializableArgument writes.
     */
    public Serializable getSerializableArgument() {
        Bundle args = getArguments();
        if (args != null) {
            return args.getSerializable("SERIALIZABLE");
        } else {
            return null;
        }
    }

    /**
     * Falls back in order: the framework context while attached, then the one kept from onAttach,
     * then the application context.
     */
    public Context getContext() {
        Context context = super.getContext();
        if(context != null) return context;
        if(attachedContext != null) return attachedContext;
        else return AlphaPayApplication.getAppContext();
    }

    /**
     * Built once with a white background, vertical orientation and centred children; subclasses
     * return it from onCreateView and swap the loading, list or failure views in and out of it.
     */
    public LinearLayout getContentLayout() {
        if(contentLayout == null){
            contentLayout = new LinearLayout(getContext());
            contentLayout.setGravity(Gravity.CENTER);
            contentLayout.setOrientation(LinearLayout.VERTICAL);
            contentLayout.setBackgroundColor(getResources().getColor(R.color.white));
            contentLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        return contentLayout;
    }

    /**
     * Acts only when the root holds a toolbar: it adjusts the status bar through UiUtils and makes
     * the navigation button finish the host activity.
     */
    public void setupToolbar(View rootLayout) {
        toolbar = (Toolbar)rootLayout.findViewById(R.id.toolbar);
        if (toolbar != null) {
            UiUtils.setStatusBarMode(getActivity(), false);
            UiUtils.fitStatusBar(getContext(), toolbar);

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    getActivity().finish();
                }
            });
        }
    }

    /**
     * False both when detached and when the host activity is already finishing.
     */
    public boolean isActivityAlive() {
        return getActivity() != null && !getActivity().isFinishing();
    }

    /**
     * Default hook that leaves back handling to the activity; subclasses override it to intercept.
     */
    public boolean shouldInterceptBack() {
        return false;
    }

    /**
     * Default reports every menu item as handled.
     */
    public boolean handleMenuItem(MenuItem item) {
        return true;
    }

    // Removes this fragment and adds it back to the same container with the same tag, rebuilding its views.
    public void reloadFragment() {
        if(!reattaching) {
            reattaching = true;
            // Id, tag and a transaction are captured before removal, because the re-add must
            // target the same container under the same tag.
            final int containerId = this.getId();
            final FragmentTransaction transaction = this.getFragmentManager().beginTransaction();
            final String tag = this.getTag();

            // The kept content layout is cleared first, so the re-created onCreateView starts from
            // empty rather than appending to the old views.
            this.getContentLayout().removeAllViews();
            this.getFragmentManager().beginTransaction().remove(this).commit();

            // The re-add is posted to the calling thread's looper so it runs after the removal has
            // been committed; reattaching is cleared only once the re-add is done.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    transaction.add(containerId, BaseFragment.this, tag).commit();
                    reattaching = false;
                }
            });
        }
    }

    /**
     * No-op by default; the list fragments override it to reload with a new partner filter.
     */
    public void onFilterChanged(String value) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Kept so getContext can still answer after the framework drops its own reference.
        attachedContext = context;
    }

    /**
     * Merges into any existing arguments, so other keys such as a partner id survive alongside the
     * value.
     */
    public void setSerializableArgument(Serializable serializableArgument) {
        Bundle args = getArguments();
        if(args == null) {
            args = new Bundle();
        }

        args.putSerializable("SERIALIZABLE", serializableArgument);
        super.setArguments(args);
    }

    /**
     * A new dialog is created only when none exists; one already showing stays and is kept, so
     * dismissDialog closes it.
     */
    protected void showLoading() {
        if(loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }else if(loadingDialog == null) {
            loadingDialog = UiUtils.showLoadingDialog(getContext());
        }
    }
    /**
     * Follows the same reuse rules as showLoading; the message is used only when the dialog is
     * first created.
     */
    protected void showLoadingWithMessage(String message) {
        if(loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }else if(loadingDialog == null) {
            loadingDialog = UiUtils.showLoadingDialog(getContext(), message);
        }
    }
    /**
     * Opens GenericActivity with an empty title.
     */
    public void openPage(Action action){
        openGenericPage(action, "");
    }

    public void openPageWithTitle(Action action, int titleRes) {
        openGenericPage(action, getContext().getResources().getString(titleRes));
    }

    /**
     * Returns early when detached, since startActivity needs a host activity; otherwise the title
     * and action travel as the EXTRA_TITLE_NAME and EXTRA_ACTION extras.
     */
    public void openGenericPage(Action action, String title){
        if(getActivity() == null) return;
        Intent intent = new Intent();
        intent.putExtra("EXTRA_TITLE_NAME", title);
        intent.putExtra("EXTRA_ACTION", action);
        intent.setClass(getContext(), GenericActivity.class);
            startActivity(intent);
    }
}
