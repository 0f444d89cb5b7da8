/*
 * Compound layout for a user's grade: an ExperienceBar between the current level's icon and the
 * next level's icon. setExperienceMapping must come before injectObject, which reads that mapping
 * to get the bar's maximum for the level. The level then selects the bar colour and both icons
 * through fixed lookup chains for levels 0 to 7.
 */
package me.pinv.pin.shaiba.modules.personal.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prilatia.wuyue.R;

import java.util.HashMap;

import me.pinv.pin.support.log.Logger;

public class GradeView extends LinearLayout {

    private final String TAG = getClass().getSimpleName();

    private int mCurrentExperience;
    private int mCurrentLevel;
    private ImageView mCurrentLevelImageView;
    private ImageView mNextLevelImageView;
    private ExperienceBar mExperienceBar;

    /**
     * Level to maximum experience; null until setExperienceMapping is called.
     */
    private HashMap<Integer, Float> mExperienceMapping;

    public GradeView(Context context) {
        super(context);
        init(context);
    }

    public GradeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GradeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        // Inflates into this view itself, so the three children below belong to this layout.
        LayoutInflater.from(context).inflate(R.layout.layout_grade, this);

        mExperienceBar = (ExperienceBar) findViewById(R.id.experience_bar);
        mCurrentLevelImageView = (ImageView) findViewById(R.id.image_current_level);
        mNextLevelImageView = (ImageView) findViewById(R.id.image_next_level);
    }

    public void setExperienceMapping(HashMap<Integer, Float> mapping) {
        mExperienceMapping = mapping;
    }

    public void injectObject(int level, int degree) {
        Logger.d(TAG + " injectObject level:" + level + " degree:" + degree);

        mCurrentLevel = level;
        mCurrentExperience = degree;

        // The mapping must hold the level: a missing key returns null, and unboxing it to float
        // throws.
        mExperienceBar.setValue(mExperienceMapping.get(level), degree);
        mExperienceBar.setColor(getColor(level));
        // ExperienceBar does not redraw on its own after setValue and setColor, so it is
        // invalidated here.
        mExperienceBar.invalidate();
        mCurrentLevelImageView.setImageResource(getLevelImageResid(level));
        // Passes level + 1, so level 3 shows icon_level4.
        mNextLevelImageView.setImageResource(getNextLevelImageResid(level + 1));
    }

    /**
     * Levels 0–7 have their own colours; any other level gets the level-0 grey.
     */
    private int getColor(int level) {
        int color = 0xff9b9b9b;
        if (level == 0) {
            color = 0xff9b9b9b;
        } else if (level == 1) {
            color = 0xffffaeaf;
        } else if (level == 2) {
            color = 0xffff9b45;
        } else if (level == 3) {
            color = 0xffffc238;
        } else if (level == 4) {
            color = 0xffa9d351;
        } else if (level == 5) {
            color = 0xff6ddaba;
        } else if (level == 6) {
            color = 0xff639fdd;
        } else if (level == 7) {
            color = 0xff7e7db1;
        }

        return color;
    }

    /**
     * Levels outside 0–7 fall back to the level-0 icon.
     */
    private int getLevelImageResid(int level) {
        int resid = R.drawable.icon_sun_level0;
        if (level == 0) {
            resid = R.drawable.icon_sun_level0;
        } else if (level == 1) {
            resid = R.drawable.icon_sun_level1;
        } else if (level == 2) {
            resid = R.drawable.icon_sun_level2;
        } else if (level == 3) {
            resid = R.drawable.icon_sun_level3;
        } else if (level == 4) {
            resid = R.drawable.icon_sun_level4;
        } else if (level == 5) {
            resid = R.drawable.icon_sun_level5;
        } else if (level == 6) {
            resid = R.drawable.icon_sun_level6;
        } else if (level == 7) {
            resid = R.drawable.icon_sun_level7;
        }

        return resid;
    }

    /**
     * Levels outside 1–7 fall back to icon_level1.
     */
    private int getNextLevelImageResid(int level) {
        int resid = R.drawable.icon_level1;
        if (level == 1) {
            resid = R.drawable.icon_level1;
        } else if (level == 2) {
            resid = R.drawable.icon_level2;
        } else if (level == 3) {
            resid = R.drawable.icon_level3;
        } else if (level == 4) {
            resid = R.drawable.icon_level4;
        } else if (level == 5) {
            resid = R.drawable.icon_level5;
        } else if (level == 6) {
            resid = R.drawable.icon_level6;
        } else if (level == 7) {
            resid = R.drawable.icon_level7;
        }

        return resid;
    }

}
