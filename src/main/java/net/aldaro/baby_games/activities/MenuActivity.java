/*
 * Builds a paged launcher menu from the entries a subclass supplies, showing each reachable
 * activity as a colored button that starts it when tapped. onCreate resolves each entry's label
 * and icon through the PackageManager and lays the buttons out two per row and three rows per page
 * inside MyViewPager, padding a short last row with invisible views. Prev and next arrows, back
 * presses and page changes all move through the same pager, and updateNavButtons hides whichever
 * arrow has no page beyond it. The back view closes the menu and also shows the subclass's
 * background SVG, or is hidden when there is none.
 */
package net.aldaro.baby_games.activities;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import net.aldaro.baby_games.R;
import net.aldaro.baby_games.app.BabyGames;
import net.aldaro.baby_games.views.MyViewPager;
import net.aldaro.baby_games.views.svg.SvgDrawable;
import net.aldaro.baby_games.views.svg.SvgDrawableView;

public abstract class MenuActivity extends BaseActivity implements View.OnClickListener {
    /**
     * One launchable menu item: the component to start and an optional icon, which is either
     * something SvgDrawable.isRawResource accepts or an int drawable resource id that onCreate
     * casts.
     */
    protected static class MenuEntry {
        public Object icon;
        public ComponentName component;

        public MenuEntry(Context context, Class<?> class_, Object icon) {
            this.component = new ComponentName(context, class_);
            this.icon = icon;
        }
    }

    private MyViewPager mPager;
    private View mPrev;
    private View mNext;
    private SvgDrawableView mBack;

    @Override
    protected boolean allowAds() {
        return false;
    }

    protected abstract MenuEntry[] getMenuItems();

    protected abstract String getBackgroundSvg();

    /**
     * Shared by the back view and by a back press on the first page, so a subclass can override it
     * to change how the menu is left.
     */
    protected void closeActivity() {
        finish();
    }

    /**
     * Each row holds two buttons, so a weight sum of 2 gives each button half the width, provided
     * the button layout uses a weight of 1.
     */
    private LinearLayout addRow(LinearLayout parent) {
        LinearLayout row = (LinearLayout) getLayoutInflater().inflate(R.layout.activity_menu_row, parent, false);
        row.setWeightSum(2);
        parent.addView(row);
        return row;
    }

    /**
     * A full-size vertical page whose weight sum of 3 matches the three rows that onCreate puts on
     * each page.
     */
    private LinearLayout addPage(MyViewPager parent) {
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setWeightSum(3);
        parent.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return page;
    }

    /**
     * Needs mPrev and mNext set, so it runs only at the end of onCreate and from the page
     * listener; it treats the pager's child count as the page count, since every page was added as
     * a child.
     */
    private void updateNavButtons() {
        int page = mPager.getCurrentItem();
        mPrev.setVisibility(page == 0 ? View.INVISIBLE : View.VISIBLE);
        mNext.setVisibility(page == mPager.getChildCount() - 1 ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Back steps one page toward the first before it leaves the menu.
        int page = mPager.getCurrentItem();
        if (page > 0) {
            mPager.setCurrentItem(page - 1);
        } else {
            closeActivity();
        }
    }

    // OnClickListener for the buttons
    @Override
    public void onClick(View v) {
        // The tag was set to the entry's ComponentName in onCreate; activities in another package
        // get FLAG_ACTIVITY_NEW_TASK, and a target that has been removed gives a toast and an
        // error sound rather than a crash.
        ComponentName component = (ComponentName) v.getTag();
        Intent intent = new Intent();
        intent.setComponent(component);
        if (!component.getPackageName().equals(getPackageName())) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.main_launch_error, Toast.LENGTH_SHORT).show();
            BabyGames.getInstance().playSound(R.raw.altair_bad);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        mPager = (MyViewPager) findViewById(R.id.main_pager);

        MenuEntry[] menuEntries = getMenuItems();

        int[] colors = new int[]{R.drawable.button_red, R.drawable.button_blue, R.drawable.button_purple, R.drawable.button_green, R.drawable.button_yellow};

        PackageManager packageManager = getPackageManager();
        String packageName = getPackageName();
        LayoutInflater inflater = getLayoutInflater();

        // Layout starts with one page holding one row; later pages and rows are added only when a
        // row or page fills.
        LinearLayout curPage = addPage(mPager);
        LinearLayout curRow = addRow(curPage);

        // buttons in the current row, rows in the current page
        int nButtons = 0;
        int nRows = 0;

        // n is the index of the entry in menuEntries, skipped ones included, and drives both the
        // color choice and the check for the last entry.
        int n = 0;

        int l = menuEntries.length;
        for (MenuEntry menuEntry : menuEntries) {
            ComponentName component = menuEntry.component;
            try {
                ActivityInfo info = packageManager.getActivityInfo(component, 0);
                CharSequence name = info.loadLabel(packageManager);
                // Entries in this app that give an icon use it, as an SVG when it is a raw
                // resource and as a drawable id otherwise; entries in other packages, or with no
                // icon, use the activity's logo.
                Drawable image = component.getPackageName().equals(packageName) && menuEntry.icon != null ? SvgDrawable.isRawResource(this, menuEntry.icon) ? SvgDrawable.create(this, menuEntry.icon) : getResources().getDrawable((int) menuEntry.icon) : info.loadLogo(packageManager);

                View entry = inflater.inflate(R.layout.activity_menu_button, curRow, false);
                ((TextView) entry.findViewById(R.id.activity_menu_button_text)).setText(name);
                ((ImageView) entry.findViewById(R.id.activity_menu_button_image)).setImageDrawable(image);
                entry.setOnClickListener(this);
                // Colors cycle by entry index, so with five colors the entries at indexes 0 and 5
                // both get the red button.
                entry.setBackgroundResource(colors[n % colors.length]);
                entry.setTag(component);
                curRow.addView(entry);

                // With 7 entries, the 6th (n=5) fills the third row, so a new page and a new row
                // are created and the 7th goes there; with exactly 6 entries n=5 is the last one,
                // so no empty page or row is added.
                if (++nButtons == 2) {
                    nButtons = 0;
                    if (++nRows == 3) {
                        nRows = 0;
                        if (n != l - 1) { // don't add the last page if it would be empty
                            curPage = addPage(mPager);
                        }
                    }

                    if (n != l - 1) { // don't add the last row if it would be empty
                        curRow = addRow(curPage);
                    }
                }
            } catch (PackageManager.NameNotFoundException ignored) {
            }

            // Incremented outside the try, so an entry whose activity is not found still advances
            // the color and the last-entry check.
            n++;
        }

        // With 7 entries the last row holds one button, so one invisible filler keeps it at half
        // width instead of letting it stretch.
        if (nButtons > 0) { // last row incomplete
            while (nButtons < 2) {
                // add an invisible empty view to fill the last incomplete row
                View fake = inflater.inflate(R.layout.activity_menu_button, curRow, false);
                fake.setVisibility(View.INVISIBLE);
                curRow.addView(fake);
                nButtons++;
            }
        }

        mPager.refreshPages();

        mPrev = findViewById(R.id.main_prev);
        mNext = findViewById(R.id.main_next);

        // Only page selection matters here; the arrows are refreshed whenever the current page
        // changes.
        mPager.setOnPageChangeListener(new MyViewPager.PageChangeListener() {
            @Override
            public void onPageScrolled(int page, float offset, int offsetPixels) {
            }

            @Override
            public void onPageSelected(int page) {
                updateNavButtons();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        mPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPager.setCurrentItem(mPager.getCurrentItem() - 1);
            }
        });

        mNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPager.setCurrentItem(mPager.getCurrentItem() + 1);
            }
        });

        mBack = (SvgDrawableView) findViewById(R.id.main_back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity();
            }
        });
        // A null background hides the back view altogether, which also leaves no on-screen way out
        // apart from the back key.
        String backgroundSvg = getBackgroundSvg();
        if (backgroundSvg == null) {
            mBack.setVisibility(View.INVISIBLE);
        } else {
            SvgDrawable background = new SvgDrawable(this, backgroundSvg);
            mBack.setImageDrawable(background);
        }

        // Sets the initial arrows for page 0: prev is hidden, and next is hidden too when
        // everything fits on one page.
        updateNavButtons();
    }
}
