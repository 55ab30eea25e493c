package com.obladex.prometheus.common.utils;

import com.obladex.prometheus.R;

import java.util.Random;

/**
 * Turns burned calories into everyday foods, and a body into its resting calories per day.
 */
public class CalorieFoodUtils {

    public static class Food {
        private final int mNameResId;
        private final int mImageResId;
        private final float mCaloriesPerItem;

        Food(int nameResId, int imageResId, float caloriesPerItem) {
            mNameResId = nameResId;
            mImageResId = imageResId;
            mCaloriesPerItem = caloriesPerItem;
        }

        /** Plural name of the food, formatted with the count. */
        public int getNameResId() {
            return mNameResId;
        }

        public int getImageResId() {
            return mImageResId;
        }

        /** Items of this food per calorie. */
        public float getRatio() {
            return 1f / mCaloriesPerItem;
        }
    }

    private static final Food[] FOODS = {
            new Food(R.plurals.calorie_food_apple, R.drawable.calorie_food_plate, 95f),
            new Food(R.plurals.calorie_food_banana, R.drawable.calorie_food_plate, 105f),
            new Food(R.plurals.calorie_food_pizza_slice, R.drawable.calorie_food_plate, 285f),
            new Food(R.plurals.calorie_food_donut, R.drawable.calorie_food_plate, 250f)
    };

    private static final Random sRandom = new Random();

    public static Food getFoodByRandom() {
        return FOODS[sRandom.nextInt(FOODS.length)];
    }

    /**
     * Resting calories per day by the Mifflin-St Jeor formula: weight in kg, height in cm, gender
     * 1 for female and 0 for male.
     */
    public static int convertBodyNumericToCalories(int age, double weight, double height, int gender) {
        double calories = 10 * weight + 6.25 * height - 5 * age + (gender == 1 ? -161 : 5);
        return (int) Math.round(calories);
    }
}
