/*
 * Hosts the calculator screens: a navigation drawer either swaps a calculator fragment into one
 * container or starts another activity, and on later launches it reopens the last calculator
 * chosen in this process. onCreate sets the companion's mInstance, starts a Remote Config fetch
 * whose completion copies values into companion fields, and creates the BillingManager last.
 * BillingManager reports purchases back through the listener callbacks, which map each SKU to
 * premium or subscription flags and persist some of them in the private preferences file. The
 * crossover book is opened by first copying bundled PDF assets to external storage, after asking
 * for write permission when needed.
 */
package com.daldenia.calculator

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.preference.PreferenceManager
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.android.billingclient.api.Purchase
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.material.navigation.NavigationView
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.daldenia.calculator.ui.lpad.LpadFragment

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

/**
 * Acts as the drawer's item listener and as the billing listener, so BillingManager's callbacks
 * arrive on this instance.
 */
class MainActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener,
    BillingManager.BillingUpdatesListener {

    /**
     * Assigned in onCreate before the fetch starts; the Remote Config getters below use !! and
     * rely on that order.
     */
    private var mFirebaseRemoteConfig: FirebaseRemoteConfig? = null
    /**
     * Reassigned by several getters, sometimes to the private file and sometimes to the default
     * preferences, so it holds whichever file was read last.
     */
    private var sharedPref: SharedPreferences? = null
    private var fragmentManager: FragmentManager = supportFragmentManager
    private var toolbar: Toolbar? = null
    /**
     * Assigned only by the calculator branches of openFragment.
     */
    private lateinit var fragment: Fragment
    private val TAG = MainActivity::class.java.simpleName
    /**
     * Request code that onRequestPermissionsResult matches to resume opening the PDF.
     */
    private val MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 4
    /**
     * Cache lifetime in seconds that is passed to fetch.
     */
    private var cacheExpiration = 3600L
    /**
     * Kept so that alertUser can tell whether its dialog is already on screen.
     */
    private var messageDialog: Dialog? = null

    /**
     * Reads "key" with a default of true, so it stays true until onCreate writes false; as a side
     * effect it points sharedPref at the private file.
     */
    private val isFirstStart: Boolean
        get() {
            sharedPref = getSharedPreferences(
                PREFS_NAME,
                Activity.MODE_PRIVATE
            )
            return sharedPref!!.getBoolean("key", true)
        }

    /**
     * Only MEDIA_MOUNTED counts as writable; a read-only mount or missing media gives false.
     */
    private val isExternalStorageWritable: Boolean
        get() {
            var mExternalStorageWriteable = false
            val state = Environment.getExternalStorageState()
            if (Environment.MEDIA_MOUNTED == state) {
                // We can read and write the media
                mExternalStorageWriteable = true
            }
            return mExternalStorageWriteable
        }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The rewarded-ad item starts MyRewardedAd with an adCount extra of 0, the settings item
        // is consumed without action, and any other item goes to the superclass.
        return if (item.itemId == R.id.ic_action_play_rewarded_ad) {
            val intent = Intent(this, MyRewardedAd::class.java)
            intent.putExtra("adCount", 0)
            startActivity(intent)
            true
        } else if (item.itemId == R.id.action_settings) {
            true
        } else super.onOptionsItemSelected(item)

    }

    /**
     * The order matters: mInstance must be set before anything reads the companion's context, and
     * billingManager is created last, so onDestroy and startPurchaseFlow depend on onCreate having
     * finished.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        mInstance = this
        val eula = SimpleEula(this)
        eula.show()

        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        val toggle = ActionBarDrawerToggle(
            this, drawer, toolbar,
            R.string.navigation_drawer_open, R.string.navigation_drawer_close
        )
        drawer.setDrawerListener(toggle)
        toggle.syncState()

        val navigationView = findViewById<NavigationView>(R.id.nav_view)
        navigationView.setNavigationItemSelectedListener(this)

        // On the first launch only the drawer opens and no fragment is loaded; writing false makes
        // later launches open lastFragment instead.
        if (isFirstStart) {
            drawer.openDrawer(GravityCompat.START)
            // sharedPref was set by the isFirstStart getter just above, which is why the !! holds
            // here.
            val editor = sharedPref!!.edit()
            editor.putBoolean("key", false)
            editor.apply()

        } else {
            // lastFragment lives only in memory, so in a new process it falls back to nav_passive.
            openFragment(MainActivity.lastFragment)

        }

        // Users who are not premium see any stored message here; onResume checks again, and
        // alertUser keeps that second check from stacking another dialog.
        if (!mIsPremium)
            checkForMessageFromDeveloper()

        // Get Remote Config instance.
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()

        // Create a Remote Config Setting to enable developer mode, which you can use to increase
        // the number of fetches available per hour during development.
        val configSettings = FirebaseRemoteConfigSettings.Builder()
            .setDeveloperModeEnabled(true)
            .build()
        mFirebaseRemoteConfig!!.setConfigSettings(configSettings)

        // Set default Remote Config parameter values. An app uses the in-app default values, and
        // when you need to adjust those defaults, you set an updated value for only the values you
        // want to change in the Firebase console.
        mFirebaseRemoteConfig!!.setDefaults(R.xml.remote_config_defaults)
        // cacheExpiration is 3600 seconds or 1 hours in seconds.
        // If your app is using developer mode, cacheExpiration is set to 0, so each fetch will
        // retrieve values from the service.
        val info = mFirebaseRemoteConfig!!.info
        if (info.configSettings.isDeveloperModeEnabled) {
            cacheExpiration = 0
        }

        // The fetch is asynchronous, and the three getters run on completion whether or not it
        // succeeded, so a failed fetch leaves them reading previously activated values or the XML
        // defaults. Until completion the companion keeps maxAdCounter at 7 and both flags false.
        mFirebaseRemoteConfig!!.fetch(cacheExpiration)
            .addOnCompleteListener(OnCompleteListener<Void> { task ->
                if (task.isSuccessful) {
                    Log.d(TAG, "Fetch Succeeded")
                    // After config data is successfully fetched, it must be activated before newly fetched
                    // values are returned.
                    mFirebaseRemoteConfig!!.activateFetched()
                } else {
                    Log.d(TAG, "Fetch failed")
                }
                getAdMax()
                getEnablePremiumPurchase()
                getDebugMode()
            })

        // Replaces the companion-wide manager, so the instance created most recently is the one
        // that startPurchaseFlow uses.
        billingManager = BillingManager(this, this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the billing client created in onCreate.
        billingManager.destroyBillingClient()
    }

    /**
     * Both purchase callbacks go through the same SKU mapping, so a fresh purchase and a query of
     * existing purchases update state identically.
     */
    override fun onPurchaseUpdated(purchases: List<Purchase>, responseCode: Int) {
        Log.i(TAG, "onPurchaseUpdated, responseCode = $responseCode, size of purchases = ${purchases.size}")
        displayMsgForPurchasesCheck(purchases)
    }

    /**
     * Runs only after a consumption, which displayMsgForPurchasesCheck starts only when
     * consumePurchase is true.
     */
    override fun onConsumeFinished(responseCode: Int, token: String?) {
        Log.i(TAG, "onConsumePurchase Successful > BillingResponseCode = $responseCode, token = $token")
        showToast("Thank You for Donating!")
    }

    override fun onQueryPurchasesFinished(purchases: List<Purchase>) {
        Log.i(TAG, "onQueryPurchasesFinished, size of verified Purchases = ${purchases.size}")
        displayMsgForPurchasesCheck(purchases)
    }

    /**
     * Each purchase is matched by SKU in list order, so a later purchase in the list can undo what
     * an earlier one set. Example: "monthly_sub" with no stored premium flag sets mIsSubscription,
     * hides the purchase item and shows the thank-you toast once across launches. An empty list
     * changes nothing.
     */
    private fun displayMsgForPurchasesCheck(purchasesList: List<Purchase>) {
        for (purchase in purchasesList) {

            // When the flag is set, every purchase is consumed before it is matched, whatever its
            // SKU.
            if (consumePurchase)
                billingManager.consumePurchase(purchase)

            when (purchase.sku) {
                YEAR_SUB_SKU_ID -> {
                    Log.d(TAG, "YEAR_SUB_SKU_ID")
                    // prefIsSubscription reads the same "isPremium" key as prefIsPremium, so once
                    // the one-time SKU has stored true, the subscription branches do nothing.
                    if (!prefIsSubscription) {
                        mIsSubscription = true
                        setMenuIsPremium(true)
                        if (!subscriptionPurchaseShown) {
                            subscriptionPurchaseShown = true
                            val msg = getString(R.string.thank_you_for_the_subscription)
                            showToast(msg)
                        }
                    }
                }
                WEEKLY_SUB_SKU_ID -> {
                    Log.d(TAG, "WEEKLY_SUB_SKU_ID")
                    if (!prefIsSubscription) {
                        mIsSubscription = true
                        setMenuIsPremium(true)
                        if (!subscriptionPurchaseShown) {
                            subscriptionPurchaseShown = true
                            val msg = getString(R.string.thank_you_for_the_subscription)
                            showToast(msg)
                        }
                    }
                }
                // This is the only branch that persists state: both setters write "isPremium" as
                // true. SKU_PREMIUM has the same string, so it lands here too.
                REMOVE_VOID_PERMANENTLY_SKU_ID -> {
                    Log.d(TAG, "REMOVE_VOID_PERMANENTLY_SKU_ID")
                    if (!prefIsPremium) {
                        mIsPremium = true
                        setMenuIsPremium(true)
                        setPrefIsPremium(true)
                        setPrefIsSubscription(true)
                        if (!subscriptionPurchaseShown) {
                            subscriptionPurchaseShown = true
                            val msg = getString(R.string.thank_you_for_purchasing_the_app)
                            showToast(msg)
                        }
                    }
                }
                MONTH_SUB_SKU_ID -> {
                    Log.d(TAG, "MONTH_SUB_SKU_ID")
                    if (!prefIsSubscription) {
                        mIsSubscription = true
                        setMenuIsPremium(true)
                        if (!subscriptionPurchaseShown) {
                            subscriptionPurchaseShown = true
                            val msg = getString(R.string.thank_you_for_the_subscription)
                            showToast(msg)
                        }
                    }
                }
                BI_YEARLY_SUB_SKU_ID -> {
                    Log.d(TAG, "BI_YEARLY_SUB_SKU_ID")
                    if (!prefIsSubscription) {
                        mIsSubscription = true
                        setMenuIsPremium(true)
                        if (!subscriptionPurchaseShown) {
                            subscriptionPurchaseShown = true
                            val msg = getString(R.string.thank_you_for_the_subscription)
                            showToast(msg)
                        }
                    }
                }
                else -> {
                    // Any other SKU, including DONATE_SKU_ID's "donate", lands here. With no
                    // stored flag, it clears mIsSubscription, writes "isPremium" as false and
                    // resets the shown flag, so the next subscription gets its toast again.
                    Log.d(TAG, "No SKU ID found. No Subscription!")
                    if (!prefIsSubscription) {
                        mIsSubscription = false
                        // Passing false leaves the purchase item as it is; only true changes its
                        // visibility.
                        setMenuIsPremium(false)
                        setPrefIsPremium(false)
                        subscriptionPurchaseShown = false
                    }
                }
            }
        }

    }

    private fun showToast(msg: String, length: Int = Toast.LENGTH_LONG) {
        Toast.makeText(this, msg, length).show()
    }

    override fun onBackPressed() {
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // The action_calculate item follows showMenuItem. openFragment resets that flag to false
        // and calls invalidateOptionsMenu, which makes this run again.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            if (!showMenuItem) {
                val menuItem = menu.findItem(R.id.action_calculate)
                menuItem.isVisible = false

            } else {
                val menuItem = menu.findItem(R.id.action_calculate)
                menuItem.isVisible = true
            }
        }
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Handle navigation view item clicks here.
        // Only a calculator is reopened at the next start; the other items start a screen or the store.
        if (item.itemId in arrayOf(R.id.nav_passive, R.id.nav_bandpass, R.id.nav_zobel, R.id.nav_load, R.id.nav_lpad, R.id.nav_frequency))
            // onCreate reads this id on later launches. Non-calculator items are left out so that
            // the app never reopens by starting a screen or the store.
            lastFragment = item.itemId
        openFragment(item.itemId)
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.closeDrawer(GravityCompat.START)
        return true
    }

    /**
     * Every calculator branch sets the toolbar title and replaces whatever first_container holds.
     * The other branches start an activity and leave the current fragment in place, and an unknown
     * id does nothing.
     */
    private fun openFragment(id: Int) {

        showMenuItem = false
        when (id) {
            R.id.graphing -> {
                val intent = Intent(this, Graphing::class.java)
                startActivity(intent)
            }
            R.id.nav_passive -> {
                invalidateOptionsMenu()
                toolbar = findViewById(R.id.toolbar)
                toolbar!!.title = getString(R.string.crossover_calculator)
                fragment = CrossoverOneActivityFragment()
                // commit() is asynchronous, so the new fragment is attached after this method
                // returns.
                fragmentManager.beginTransaction().replace(R.id.first_container, fragment).commit()
            }
            R.id.nav_bandpass -> {
                invalidateOptionsMenu()
                toolbar = findViewById(R.id.toolbar)
                toolbar!!.title = getString(R.string.narrow_bandpass_calculator)
                fragment = CrossoverTwoActivityFragment()
                fragmentManager.beginTransaction().replace(R.id.first_container, fragment).commit()
            }
            R.id.nav_zobel -> {
                invalidateOptionsMenu()
                toolbar = findViewById(R.id.toolbar)
                toolbar!!.title = getString(R.string.zobel_calculator)
                fragment = CrossoverThreeActivityFragment()
                fragmentManager.beginTransaction().replace(R.id.first_container, fragment).commit()
            }
            R.id.nav_load -> {
                invalidateOptionsMenu()
                toolbar = findViewById(R.id.toolbar)
                toolbar!!.title = getString(R.string.load_calculator)
                fragment = LoadActivityFragment()
                fragmentManager.beginTransaction().replace(R.id.first_container, fragment).commit()
            }
            R.id.nav_lpad -> {
                toolbar = findViewById(R.id.toolbar)
                toolbar!!.title = getString(R.string.lpad_calculator)
                fragment = LpadFragment()
                fragmentManager.beginTransaction().replace(R.id.first_container, fragment).commit()
            }
            R.id.nav_frequency -> {
                showMenuItem = false
                invalidateOptionsMenu()

                toolbar = findViewById(R.id.toolbar)
                toolbar!!.title = getString(R.string.frequency_calculator)

                fragment = FrequencyActivityFragment()
                fragmentManager.beginTransaction().replace(R.id.first_container, fragment).commit()
            }
            R.id.nav_settings -> {
                val intent = Intent(this, SettingsActivity::class.java)
                startActivity(intent)
            }
            R.id.nav_about -> {
                val intent = Intent(this, AboutActivity::class.java)
                startActivity(intent)
            }
            R.id.nav_purchase -> {
                val intent = Intent(this, Purchasing::class.java)
                startActivity(intent)
            }
            R.id.nav_rate_app -> {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse("https://play.google.com/store/apps/details?id=com.daldenia.calculator")
                // Limiting the intent to the Play Store app's package sends the link to the store
                // rather than to a browser.
                intent.`package` = "com.android.vending"
                startActivity(intent)
            }
            R.id.nav_crossover_book -> {
                openPdf()
            }
        }
    }

    private fun openPdf() {
        // Without the permission, the request is asynchronous and the PDF opens later from
        // onRequestPermissionsResult if access is granted; otherwise it opens right away.
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE
            )
        } else {
            openPdfActivity()
        }
    }

    /**
     * Runs the asset copy every time and then opens the copied book either in an external viewer,
     * through a FileProvider URI, or in ViewPdfDocument with its absolute path, depending on the
     * user's setting.
     */
    private fun openPdfActivity() {

        // Try-catch block because if there is no Pdf reader then there will be a crash.

        // Copy asset files to the CrossoverCalculator directory
        copyAssets()

        // This name must match a .pdf asset that copyAssets places in the same directory.
        val filePath = CROSSOVER_CALCULATOR_DIRECTORY_PATH + File.separator + "CrossoverBookOnline.pdf"
        val pdfFile = File(filePath)

        // Check if opening pdf document in required to open real PDF Reader
        if (settingsPrefUseExternalPdfReader) {
            val intent = Intent(Intent.ACTION_VIEW)
            // FileProvider only returns a URI when a provider with this authority is declared and
            // its paths cover the directory.
            val uri = FileProvider.getUriForFile(
                this,
                "com.daldenia.calculator.provider", pdfFile
            )
            intent.setDataAndType(uri, "application/pdf")
            // Without this read grant, the receiving app could not open the content URI.
            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION

            try {
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(this, "No Application Available to View PDF", Toast.LENGTH_SHORT).show()
            }

        } else {
            // Only the in-app path checks that the file exists; the external path hands the URI
            // over without checking.
            if (pdfFile.exists()) {
                val intent = Intent(this, ViewPdfDocument::class.java)
                // Concatenating with "" turns the File into its path string.
                intent.putExtra(PDF_FILE_PATH, "" + pdfFile)
                startActivity(intent)
            } else {
                Toast.makeText(this, "Crossover Book not found!", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Copies each root-level asset whose name ends in .pdf into the book directory. It does
     * nothing when storage is not writable and skips names already present, so an existing copy is
     * never overwritten.
     */
    private fun copyAssets() {
        if (isExternalStorageWritable) {
            val assetManager = assets
            var files: Array<String>? = null
            try {
                files = assetManager.list("")
            } catch (e: IOException) {
                Log.e(TAG, "Failed to list asset files: $e")
            }

            val directory = File(CROSSOVER_CALCULATOR_DIRECTORY_PATH)

            // mkdirs also creates any missing parent directories; if it returns false, nothing is
            // copied.
            if (directory.exists() || directory.mkdirs()) {

                assert(files != null)
                for (filename in files!!) {
                    if (filename.endsWith(".pdf")) {
                        var `in`: InputStream? = null
                        var out: OutputStream? = null

                        val filePath = CROSSOVER_CALCULATOR_DIRECTORY_PATH + File.separator + filename
                        val file = File(filePath)
                        if (!file.exists()) { // Only make a copy if the file does not already exist in the directory

                            try {
                                `in` = assetManager.open(filename)
                                out = FileOutputStream(file)
                                // The input stream is closed before the output is flushed and
                                // closed, and any IOException on the way is handled by the catch
                                // below.
                                copyFile(`in`, out)
                                `in`.close()
                                out.flush()
                                out.close()
                            } catch (e: IOException) {
                                Log.e(TAG, "Failed to copy asset file: $filename", e)
                                `in`?.close()
                                out?.close()
                                // A partial copy is removed, so the next open copies the file again.
                                file.delete()
                            }

                        }
                    }
                }
            } else {
                Log.e(TAG, "Problem creating saved models folder")
            }

        }
    }

    /**
     * Copies in 1024-byte chunks. At end of stream read returns -1, and the following write with
     * length -1 throws IndexOutOfBoundsException, which is caught and breaks the loop. Example: a
     * 2500-byte asset is read as 1024, 1024 and 452 bytes, then -1 ends the copy.
     */
    @Throws(IOException::class)
    private fun copyFile(`in`: InputStream, out: OutputStream) {
        val buffer = ByteArray(1024)
        var read = 0
        //noinspection InfiniteLoopStatement
        while (read != -1) {
            try {
                read = `in`.read(buffer)
                out.write(buffer, 0, read)
            } catch (e: IndexOutOfBoundsException) {
                Log.e(TAG, e.toString())
                break
            }

        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE) {
            // Only the first result is checked, since a single permission was requested; an empty
            // array is treated as a denial.
            if (grantResults.isNotEmpty() && grantResults[0] ==
                PackageManager.PERMISSION_GRANTED
            ) {
                openPdfActivity()
            } else {
                // permission denied
                Toast.makeText(this, "Cannot use this feature without requested permission.", Toast.LENGTH_LONG).show()
            }
            return
        }
    }

    /**
     * Shows a dialog only when the stored body is non-empty; a stored header with an empty body
     * shows nothing.
     */
    private fun checkForMessageFromDeveloper() {
        val messageHeader = messageHeader
        val messageBody = messageBody

        if (messageBody != "")
            alertUser(messageHeader, messageBody)
    }

    private fun alertUser(messageHeader: String?, messageBody: String?) {
        // onCreate and onResume both check for a message: it is shown once.
        if (messageDialog?.isShowing == true) return

        // The dialog cannot be cancelled, so only the OK button dismisses it. Until that button is
        // pressed, each onCreate or onResume check shows the message again.
        val dialog = Dialog(this)
        messageDialog = dialog
        dialog.setContentView(R.layout.dialog_box)
        dialog.setCancelable(false)

        val button = dialog.findViewById<Button>(R.id.buttonOk)
        val textViewHeader = dialog.findViewById<TextView>(R.id.textViewMessageHeader)
        textViewHeader.text = messageHeader
        textViewHeader.setTextColor(Color.BLUE)
        val textViewBody = dialog.findViewById<TextView>(R.id.textViewMesageBody)
        textViewBody.text = messageBody
        button.setOnClickListener {
            // Clearing both keys to "" makes the non-empty test in checkForMessageFromDeveloper
            // fail from then on.
            sharedPref = getSharedPreferences(
                PREFS_NAME,
                Activity.MODE_PRIVATE
            )
            val editor = sharedPref!!.edit()
            editor.putString("message_header", "")
            editor.putString("message_body", "")
            editor.apply()

            dialog.cancel()
        }
        dialog.show()
    }

    private fun getAdMax() {
        val adMax = mFirebaseRemoteConfig!!.getLong(AD_MAX_VALUE)

        // toInt keeps only the low 32 bits, so a Remote Config value above Int.MAX_VALUE wraps
        // around.
        maxAdCounter = adMax.toInt()

    }

    private fun getEnablePremiumPurchase() {
        // Stored in the companion, where other code can read the Remote Config value.
        premium_purchase_flag = mFirebaseRemoteConfig!!.getBoolean(ENABLE_PREMIUM_PURCHASE)

    }

    private fun getDebugMode() {
        // Stored in the companion, where other code can read the Remote Config value.
        debugMode = mFirebaseRemoteConfig!!.getBoolean(DEBUG_MODE)

    }

    override fun onResume() {
        super.onResume()

        Log.d(TAG, "Checking if premium before checking for Firebase messages")

        // Restores mIsPremium from the persisted flag, since the companion field resets in a new
        // process.
        if (prefIsPremium)
            mIsPremium = true

        // Users who are not premium are always checked; premium users are checked only when the
        // "premium" string preference equals "true". Example: premium through the stored flag with
        // no "premium" entry reads "false", so no message appears.
        if (!MainActivity.premiumSubscription)
            checkForMessageFromDeveloper()
        else if (getKeyPremium().equals("true"))
            checkForMessageFromDeveloper()
    }

    private fun getKeyPremium(): String? {
        // Reads a string, not a boolean, with "false" as the default.
        return getSharedPreferences(
            MainActivity.PREFS_NAME,
            Activity.MODE_PRIVATE
        ).getString(("premium"), "false")
    }

    /**
     * Persisted in the private file, so each thank-you toast appears at most once across launches
     * until the else branch resets it.
     */
    private var subscriptionPurchaseShown: Boolean
        get() {
            val pref = this.getSharedPreferences(MainActivity.PREFS_NAME, Activity.MODE_PRIVATE)
            return pref.getBoolean("subscription_purchase_shown", false)
        }
        set(status) {
            val pref = this.getSharedPreferences(MainActivity.PREFS_NAME, Activity.MODE_PRIVATE)
            pref.edit().putBoolean("subscription_purchase_shown", status).apply()
        }

    /**
     * Only hides the purchase item; it never shows it again, so the item stays hidden for the life
     * of this menu.
     */
    private fun setMenuIsPremium(status: Boolean) {
        if (status) {
            val navigationView = findViewById<NavigationView>(R.id.nav_view)
            val nav_Menu = navigationView.menu
            val menuItem = nav_Menu.findItem(R.id.nav_purchase)

            menuItem.isVisible = false
        }
    }

    // true if premium purchase already made
    private val prefIsPremium: Boolean
        get() {
            // Defaults to false when nothing has been stored.
            val pref = this.getSharedPreferences(MainActivity.PREFS_NAME, Activity.MODE_PRIVATE)
            return pref.getBoolean("isPremium", false)
        }

    private fun setPrefIsPremium(status: Boolean) {
        val pref = this.getSharedPreferences(MainActivity.PREFS_NAME, Activity.MODE_PRIVATE)
        pref.edit().putBoolean("isPremium", status).apply()
    }

    private val prefIsSubscription: Boolean
        get() {
            val pref = this.getSharedPreferences(MainActivity.PREFS_NAME, Activity.MODE_PRIVATE)
            // Reads the same "isPremium" key as prefIsPremium, so the two always agree.
            return pref.getBoolean("isPremium", false)
        }

    private fun setPrefIsSubscription(status: Boolean) {
        val pref = this.getSharedPreferences(MainActivity.PREFS_NAME, Activity.MODE_PRIVATE)
        // Writes the same "isPremium" key as setPrefIsPremium.
        pref.edit().putBoolean("isPremium", status).apply()
    }

    private val messageHeader: String?
        get() {
            sharedPref = getSharedPreferences(
                MainActivity.PREFS_NAME,
                Activity.MODE_PRIVATE
            )
            // Defaults to "" when absent, and the getter points sharedPref at the private file as
            // a side effect.
            return sharedPref!!.getString("message_header", "")
        }

    private val messageBody: String?
        get() {
            sharedPref = getSharedPreferences(
                MainActivity.PREFS_NAME,
                Activity.MODE_PRIVATE
            )
            // Defaults to "", which is the value checkForMessageFromDeveloper treats as no
            // message.
            return sharedPref!!.getString("message_body", "")
        }

    private val settingsPrefUseExternalPdfReader: Boolean
        get() {
            // Reads the default preferences rather than PREFS_NAME, through the companion context,
            // so mInstance must already be set.
            sharedPref = PreferenceManager.getDefaultSharedPreferences(context)
            return sharedPref!!.getBoolean(SettingsActivity.CB_PREF_USE_EXTERNAL_PDF_READER, false)
        }

    /**
     * Holds process-wide state shared with other screens; all of it resets when the process is
     * recreated.
     */
    companion object { // Premium SKU ID's for Subscriptions
        const val MONTH_SUB_SKU_ID = "monthly_sub"
        const val BI_YEARLY_SUB_SKU_ID = "bi_yearly_sub"
        const val WEEKLY_SUB_SKU_ID = "weekly_sub"
        const val YEAR_SUB_SKU_ID = "yearly_sub"

        // Premium SKU ID - One-time
        const val REMOVE_VOID_PERMANENTLY_SKU_ID = "premium"
        const val SKU_PREMIUM = "premium"

        // Donations SKU ID
        const val DONATE_SKU_ID = "donate"

        /**
         * Set in onCreate; reading context before the first onCreate throws
         * UninitializedPropertyAccessException.
         */
        lateinit var mInstance: MainActivity
        /**
         * Assigned in onCreate and used by startPurchaseFlow and onDestroy.
         */
        lateinit var billingManager: BillingManager
        var mIsSubscription: Boolean = false
        var mIsPremium: Boolean = false

        /**
         * When true, displayMsgForPurchasesCheck consumes every purchase it receives.
         */
        var consumePurchase: Boolean = false

        /**
         * Name of the private file that every preference helper here reads, except the PDF-reader
         * setting.
         */
        val PREFS_NAME = "MyPrefsFile"

        // [START] Firebase Remote Config
        const val AD_MAX_VALUE = "ad_max_value"
        const val ENABLE_PREMIUM_PURCHASE = "enable_premium_purchase"
        const val DEBUG_MODE = "debug_mode"
        /**
         * False until the Remote Config fetch completes.
         */
        var premium_purchase_flag: Boolean = false
        /**
         * False until the Remote Config fetch completes.
         */
        var debugMode: Boolean = false
        // [END] Firebase Remote Config

        val context: Context
            get() = mInstance.applicationContext

        val premiumSubscription: Boolean
            get() = mIsPremium || mIsSubscription

        fun startPurchaseFlow(skuId: String, skuType: String) {
            // Requires an onCreate to have run, since billingManager is lateinit.
            billingManager.launchPurchaseFlow(skuId, skuType)
        }

        val versionCode: Int
            get() {
                val packageManager = context.packageManager
                var versionCode = 0
                try {
                    val packageInfo = packageManager.getPackageInfo("com.daldenia.calculator", 0)
                    // On API 28 and above, longVersionCode is cut to its low 32 bits; a
                    // NameNotFoundException leaves the result at 0.
                    versionCode =
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                            packageInfo.longVersionCode.toInt()
                        else
                            packageInfo.versionCode
                } catch (e: PackageManager.NameNotFoundException) {
                    Log.e("MainActivity", e.toString())
                }

                return versionCode
            }

        val versionName: String
            get() = context.packageManager.getPackageInfo("com.daldenia.calculator", 0).versionName

        @SuppressLint("SdCardPath")
        val CROSSOVER_CALCULATOR_DIRECTORY_PATH = Environment.getExternalStorageDirectory().toString() +
                File.separator + "CrossoverCalculator"

        /**
         * Intent extra key under which openPdfActivity passes the PDF path to ViewPdfDocument.
         */
        const val PDF_FILE_PATH = "pdf_file_path"

        /**
         * Stays 7 until getAdMax replaces it with the Remote Config value.
         */
        var maxAdCounter = 7
        /**
         * Set only by onNavigationItemSelected and read by onCreate on later launches.
         */
        var lastFragment = R.id.nav_passive
        /**
         * Read by onPrepareOptionsMenu; openFragment resets it to false on every navigation.
         */
        var showMenuItem = false
        val AD_POINTS = "ad_points"

        var useTestDeviceID = true
    }

}
