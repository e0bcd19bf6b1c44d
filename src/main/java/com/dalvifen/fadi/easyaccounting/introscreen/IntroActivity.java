/*
 * Shows a four-page onboarding pager with tab dots, a next button, a skip link and a start button.
 * Pages advance by swipe or by the next button. Reaching the last page, by either path, hides
 * next, skip and the tabs and shows the start button with a slide-in animation. Start and skip
 * both end the activity through finishIntro, which first stores the isIntroShowed flag as true
 * through PM.
 */
package com.dalvifen.fadi.easyaccounting.introscreen;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.dalvifen.fadi.easyaccounting.PM;
import com.dalvifen.fadi.easyaccounting.PV;
import com.dalvifen.fadi.easyaccounting.R;

import java.util.ArrayList;
import java.util.List;

import intro.IntroPage;
import intro.IntroPagerAdapter;

public class IntroActivity extends AppCompatActivity {

    private ViewPager viewPager;
    int currentPage = 0;
    Button startButton, nextButton;
    IntroPagerAdapter pagerAdapter;
    TabLayout tabLayout;
    TextView skipText;
    Animation slideAnimation;

    /**
     * Shared by the next button and the tab listener, so both ways of reaching the last page give
     * the same screen.
     */
    private void showFinishState() {
        nextButton.setVisibility(View.INVISIBLE);
        startButton.setVisibility(View.VISIBLE);
        skipText.setVisibility(View.INVISIBLE);
        tabLayout.setVisibility(View.INVISIBLE);
        startButton.setAnimation(slideAnimation);
    }

    /**
     * The flag is written before finish, so it is stored even though the activity closes at once.
     */
    private void finishIntro() {
        PM.putBoolean(PM.names.isIntroShowed, true, this);
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Called before the layout is inflated, so whatever configuration it applies is in place
        // when the views are created.
        PV.applyLocale(this);

        // Window features must be requested before setContentView, otherwise Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(R.layout.activity_intro);

        // getSupportActionBar can return null, for example under a theme without an action bar,
        // hence the check.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        nextButton = findViewById(R.id.intro_next);
        startButton = findViewById(R.id.intro_start);
        tabLayout = findViewById(R.id.intro_tab_layout);
        slideAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_top_to_bottom);
        skipText = findViewById(R.id.intro_skip);

        // Each page holds a title, a description and a raw animation resource. pages.size() is 4,
        // so the last index is 3.
        List<IntroPage> pages = new ArrayList<>();
        pages.add(new IntroPage("تطبيق متكامل", "تنظيم كافة حساباتك والديون والمستحقات التي لك والتي عليك بكل سهولة", R.raw.ic_anim_002));
        pages.add(new IntroPage("تقارير متنوعة", "ما عليك سوا ادخال الفواتير والديون وسيقدم لك المحاسب السهل الكثير من التقارير المتنوعة", R.raw.ic_anim_003));
        pages.add(new IntroPage("طباعة الفواتير", "يمكنك طباعة الفواتير على القياسات المختلفة والطابعات الحرارية Bluetooth", R.raw.ic_anim_001));
        pages.add(new IntroPage("سهولة في العمل", "قم بادخال رقم جوالك والاسم ، وسيمنحك التطبيق فترة تجريبية للتعرف على كافة الميزات", R.raw.ic_anim_005));
        viewPager = findViewById(R.id.intro_viewpager);
        // Pager and its pages are both mirrored so paging runs right to left
        viewPager.setRotationY(180);
        viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                page.setRotationY(180);
            }
        });
        pagerAdapter = new IntroPagerAdapter(this, pages);
        viewPager.setAdapter(pagerAdapter);
        // Binds the tabs to the pager, so every page change selects the matching tab and drives
        // onTabSelected below.
        tabLayout.setupWithViewPager(viewPager);


        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the pager's real position first, because swipes change it without updating
                // currentPage.
                currentPage = viewPager.getCurrentItem();
                if (currentPage < pages.size()) {
                    currentPage++;
                    viewPager.setCurrentItem(currentPage);
                }
                // For example, on page 2 a tap moves to page 3, which equals pages.size() - 1, so
                // the finish state is shown.
                if (currentPage == pages.size() - 1) {
                    showFinishState();
                }
            }
        });
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Catches arrival on the last page by swipe or by tab tap, where the next button
                // is not used.
                if (tab.getPosition() == pages.size() - 1) {
                    showFinishState();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishIntro();
            }
        });
        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishIntro();
            }
        });


    }
}
