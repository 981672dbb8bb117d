/*
 * Loads one rewarded ad when created and shows it as soon as it has loaded. The earned amount is
 * added to the count kept under MainActivity.AD_POINTS, a toast reports the result, and the
 * activity finishes.
 */
package com.daldenia.calculator

import android.os.Bundle
import android.preference.PreferenceManager
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

/**
 * Loads and shows one rewarded ad, adds its reward to the points stored under
 * MainActivity.AD_POINTS, tells the user and finishes.
 */
class MyRewardedAd : AppCompatActivity() {

    private val AD_UNIT_ID = "ca-app-pub-3940256099942544/5224354917"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        RewardedAd.load(this, AD_UNIT_ID, AdRequest.Builder().build(), object : RewardedAdLoadCallback() {
            override fun onAdLoaded(rewardedAd: RewardedAd) {
                rewardedAd.show(this@MyRewardedAd) { reward -> addRewardPoints(reward.amount) }
            }
        })
    }

    private fun addRewardPoints(amount: Int) {
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(this)
        // A missing key counts as 0: 3 stored points plus a reward of 1 gives 4, and the toast
        // shows 1 and 4.
        val points = sharedPref.getInt(MainActivity.AD_POINTS, 0) + amount
        sharedPref.edit().putInt(MainActivity.AD_POINTS, points).apply()
        Toast.makeText(this, getString(R.string.reward_earned, amount, points), Toast.LENGTH_LONG).show()
        // This is the only place the activity finishes itself, and it runs only after a reward is
        // earned.
        finish()
    }
}
