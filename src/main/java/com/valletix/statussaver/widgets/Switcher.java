/*
 * A two-button switcher that swaps fragments in a frame inside its inflated layout. The host must
 * call setFragmentManager before populateFragments, which shows the first fragment without
 * animation. A click then recolors both buttons, passes the clicked button's tag to the optional
 * ButtonClicked listener, and shows the matching fragment with a slide. Fragments stay in the
 * manager and are toggled by detach and attach, keyed by their hash code as tag, so each keeps its
 * state across switches. setSwitcherButtonsVisibility collapses or expands the button row with a
 * ResizeAnimation.
 */
package com.valletix.statussaver.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.view.TintableBackgroundView;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.valletix.statussaver.R;
import com.valletix.statussaver.utils.DisplayUtil;
import com.valletix.statussaver.utils.Helper;
import com.valletix.statussaver.utils.ResizeAnimation;

import java.util.Objects;

public class Switcher extends LinearLayout {
    private Button btn1;
    private Button btn2;
    private FragmentManager fragmentManager;
    private ButtonClicked buttonClicked;
    private RelativeLayout layoutSwitcherButtons;

    private Fragment fragment1;
    private Fragment fragment2;

    public Switcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            View v = inflater.inflate(R.layout.widget_switcher, this);
            bindViews(v);
            bindEvents();
        } catch (Exception e) {
            Helper.getInstance().makeErrorToast(e);
        }
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void setButtonClicked(ButtonClicked buttonClicked) {
        this.buttonClicked = buttonClicked;
    }

    public void setBtn1Text(String text) {
        if (btn1 != null) {
            btn1.setText(text);
            // The tag is overwritten with the text, and that tag is what ButtonClicked receives on
            // a click.
            btn1.setTag(text);
        }
    }

    public void setBtn2Text(String text) {
        if (btn2 != null) {
            btn2.setText(text);
            btn2.setTag(text);
        }
    }

    public void populateButtons(String text1, String text2) {
        setBtn1Text(text1);
        setBtn2Text(text2);
    }

    public void populateFragments(Fragment fragment1, Fragment fragment2) {
        this.fragment1 = fragment1;
        this.fragment2 = fragment2;
        // This runs immediately, so if the manager has not been set yet the frame stays empty and
        // an error toast appears.
        showFragment(fragment1, false);
    }

    private void bindViews(View v) {
        btn1 = v.findViewById(R.id.btn_one);
        btn2 = v.findViewById(R.id.btn_two);
        layoutSwitcherButtons = v.findViewById(R.id.layout_switcher_buttons);

        // These default labels and integer tags hold until setBtn1Text or setBtn2Text replaces
        // them with strings.
        btn1.setText("Btn1");
        btn1.setTag(1);
        btn2.setText("Btn2");
        btn2.setTag(2);
    }

    private void bindEvents() {
        if (btn1 != null) {
            btn1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // A click on the already selected button does nothing. Selection is read
                        // from the button's current background tint, which is colorPrimary for the
                        // active button. A button with no tint list makes requireNonNull throw,
                        // and the catch below shows that as a toast.
                        if (Objects.requireNonNull(btn1.getBackgroundTintList()).getDefaultColor() != getResources().getColor(R.color.colorPrimary)) {
                            changeViewBackgroundColor(btn1, R.color.colorPrimary);
                            if (btn2 != null)
                                changeViewBackgroundColor(btn2, R.color.light_grey);
                            if (buttonClicked != null) {
                                buttonClicked.OnClick(btn1.getTag().toString());
                            }
                            if (fragment1 != null) {
                                showFragment(fragment1, true);
                            } else
                                Helper.getInstance().makeErrorToast(new Exception("Populate Fragment1"));
                        }
                    } catch (Exception e) {
                        Helper.getInstance().makeErrorToast(e);
                    }
                }
            });
        }
        if (btn2 != null) {
            btn2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // This mirrors the first listener for the second button; the same tint
                        // check stops the visible fragment from being shown again.
                        if (Objects.requireNonNull(btn2.getBackgroundTintList()).getDefaultColor() != getResources().getColor(R.color.colorPrimary)) {
                            changeViewBackgroundColor(btn2, R.color.colorPrimary);
                            if (btn1 != null)
                                changeViewBackgroundColor(btn1, R.color.light_grey);
                            if (buttonClicked != null) {
                                buttonClicked.OnClick(btn2.getTag().toString());
                            }
                            if (fragment2 != null) {
                                showFragment(fragment2, true);
                            } else
                                Helper.getInstance().makeErrorToast(new Exception("Populate Fragment1"));
                        }
                    } catch (Exception e) {
                        Helper.getInstance().makeErrorToast(e);
                    }
                }
            });
        }
    }


    public void changeViewBackgroundColor(View view, int color) {
        // The argument is a color resource id and is resolved here to an ARGB value before use.
        color = getResources().getColor(color);
        if (view instanceof TintableBackgroundView) {
            // Tint the background if the view supports background tinting
            ViewCompat.setBackgroundTintList(view, ColorStateList.valueOf(color));
        } else {
            // Fallback to setting the color directly
            view.setBackgroundColor(color);
        }
        view.invalidate();
    }

    /**
     * The switcher is disabled while its buttons are hidden and enabled again when they are shown.
     */
    public void setSwitcherButtonsVisibility(int visibility) {
        // The enabled flag follows visibility. INVISIBLE disables the switcher but starts no
        // animation, because only VISIBLE and GONE are handled below.
        setEnabled(visibility == VISIBLE);
        if (layoutSwitcherButtons != null) {
            if (visibility == VISIBLE) {
                // The row expands from its current height to 50 dp in pixels over 300 ms; only the
                // row's height changes, not its visibility flag.
                ResizeAnimation resizeAnimation = new ResizeAnimation(
                        layoutSwitcherButtons,
                        DisplayUtil.getInstance().dp2px(50),
                        layoutSwitcherButtons.getHeight()
                );
                resizeAnimation.setDuration(300);
                layoutSwitcherButtons.startAnimation(resizeAnimation);
            } else if (visibility == GONE) {
                // The row collapses to 0 from its current height, so a call made mid-animation
                // continues from the partial height.
                ResizeAnimation resizeAnimation = new ResizeAnimation(
                        layoutSwitcherButtons,
                        0,
                        layoutSwitcherButtons.getHeight()
                );
                resizeAnimation.setDuration(300);
                layoutSwitcherButtons.startAnimation(resizeAnimation);
            }
        }
    }

    private void showFragment(Fragment fragment, boolean animate) {
        if (fragmentManager != null) {
            // The hash code doubles as the fragment tag, which lets findFragmentByTag tell a first
            // show (add) from a later one (attach).
            String tag = String.valueOf(fragment.hashCode());
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            if (animate) {
                // The direction is picked by matching hash codes against the stored fragments: the
                // first slides in from the left, the second from the right, and any other fragment
                // gets no custom animation.
                if (fragment.hashCode() == this.fragment1.hashCode()) {
                    fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
                } else if (fragment.hashCode() == this.fragment2.hashCode()) {
                    fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            }
            Fragment currentFragment = fragmentManager.findFragmentById(R.id.frame_switcher);
            // Whatever occupies the frame is detached rather than removed, so its instance and
            // state stay in the manager for later reattachment.
            if (currentFragment != null)
                fragmentTransaction.detach(currentFragment);
            if (fragmentManager.findFragmentByTag(tag) == null) {
                fragmentTransaction.add(R.id.frame_switcher, fragment, tag);
            } else {
                fragmentTransaction.attach(fragment);
            }
            // commit only schedules the transaction, so the fragment appears after it runs, not
            // when this method returns.
            fragmentTransaction.commit();
        } else
            Helper.getInstance().makeErrorToast(new Exception("Set fragment manager"));
    }

    /**
     * This callback fires when the user switches to the other button and receives that button's
     * tag as a string.
     */
    public interface ButtonClicked {
        void OnClick(String buttonTag);
    }
}
