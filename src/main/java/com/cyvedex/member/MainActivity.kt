/*
 * Hosts a web member portal in a WebView and wires it to the rest of the app: it loads the portal
 * or a bundled offline page, retries slow loads, routes special links to outside apps, requests
 * runtime permissions, schedules periodic notification work and fetches member info as JSON.
 * onCreate builds the views and hands this activity to helper objects (download handler, web
 * clients, button listeners, callbacks, runnables), which can reach its public fields and methods.
 * The flags offlineShown and retryCount are shared by onCreate, retryLoad and showOfflinePage. The
 * main-thread handler and the Volley queue carry deferred work, and onDestroy cancels the timer
 * and stops the queue.
 */
package com.cyvedex.member

import app.download.AppWebChromeClient
import app.download.AppWebViewClient
import app.download.DownloadHandler
import app.download.MainActivityCallbacks
import app.download.MainActivityRunnable
import app.download.MainButtonClickListener
import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.Logger
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.impl.model.WorkSpec
import appcompat.BaseActivity
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import contracts.RequestPermissionContract
import java.util.Timer
import java.util.UUID
import java.util.concurrent.TimeUnit

class MainActivity : BaseActivity() {

    companion object {
        const val INITIAL_VALUE = 0
    }

    /**
     * Bound to the main looper, so runnables posted here from any thread run on the UI thread,
     * where the WebView and TextView may be touched.
     */
    @JvmField
    val mainHandler = Handler(Looper.getMainLooper())
    lateinit var webView: WebView
    lateinit var tvScrollingText: TextView
    /**
     * Held until onActivityResult sees request code 100, then cleared so the result is delivered
     * only once.
     */
    var fileChooserCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Makes showOfflinePage load the offline asset once. Within this class only the successful
     * initial load in onCreate sets it back to false.
     */
    @JvmField
    var offlineShown = false
    /**
     * Counts retryLoad attempts up to maxRetries. Only onCreate resets it to 0.
     */
    @JvmField
    var retryCount = 0
    val maxRetries = 3

    /**
     * Registered in a property initializer so registration happens during construction, before the
     * activity is started, as the Activity Result API requires.
     */
    val permissionLauncher =
        registerForActivityResult(RequestPermissionContract(1), MainActivityCallbacks(this))

    val memberInfoUrl =
        "https://app.example/portal/json_info.php"
    @JvmField
    val requestTimeoutMs =
        10000 // 10 seconds
    val retryDelayMs = 3000L // 3 seconds
    /**
     * Passed to Volley as the first attempt's timeout (15000 ms) in fetchMemberInfo.
     */
    val connectTimeoutMs = 15000L // timeout of the member info request in milliseconds
    @JvmField
    var refreshTimer: Timer? = null
    // One queue serves every header request; its threads end at onDestroy.
    val requestQueue: RequestQueue by lazy { Volley.newRequestQueue(this) }

    /**
     * parseResult yields null when the chooser is cancelled. That null is still passed on, so the
     * page's pending file request is always answered.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 100 && fileChooserCallback != null) {
            val results = WebChromeClient.FileChooserParams.parseResult(resultCode, data)
            fileChooserCallback?.onReceiveValue(results)
            fileChooserCallback = null
        }
    }

    override fun onDestroy() {
        refreshTimer?.cancel()
        // The queue is lazy, so if no request was ever made this line creates it and then stops
        // it.
        requestQueue.stop()
        super.onDestroy()
    }

    /**
     * Back steps through the WebView's page history first and leaves the activity only when there
     * is no earlier page.
     */
    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main)

        findViewById<ImageView>(R.id.iv_logo).setImageResource(R.drawable.app_logo)

        tvScrollingText = findViewById(R.id.tv_scrolling_text)
        // Selection lets a marquee ellipsize, if the layout sets one, scroll the text.
        tvScrollingText.isSelected = true
        tvScrollingText.text = "Example Portal"

        webView = findViewById(R.id.webview_member)
        with(webView.settings) {
            javaScriptEnabled = true
            domStorageEnabled = true
            loadWithOverviewMode = true
            useWideViewPort = true
            setSupportZoom(true)
            displayZoomControls = false
            builtInZoomControls = true
            // Replaces the whole user agent rather than appending to it, so the server sees only
            // this string.
            userAgentString = "ExamplePortal"
        }
        webView.setDownloadListener(DownloadHandler(this))
        webView.webChromeClient = AppWebChromeClient(this)
        webView.webViewClient = AppWebViewClient(this)

        // finish() does not stop this method, so the portal load, permission request and work
        // scheduling below still run before the activity closes.
        val messageFromNotification =
            intent.getStringExtra("NOTIFICATION_MESSAGE")
        messageFromNotification?.let {
            val intent = Intent(
                this, NotificationActivity::class.java
            )
            intent.putExtra("NOTIFICATION_MESSAGE", it)

            // Start the activity
            startActivity(intent)

            // Close the current activity
            finish()
        }

        // A successful start clears the offline flag and the retry count, so later failures begin
        // from attempt 1.
        if (isNetworkAvailable()) {
            webView.loadUrl("https://app.example/portal/")
            offlineShown = false
            retryCount = 0
        } else {
            showOfflinePage()
        }

        val btnMoreSettings =
            findViewById<ImageButton>(R.id.btn_more_settings)
        btnMoreSettings.setOnClickListener(
            MainButtonClickListener(
                this, 0
            )
        )

        val btnMemberPrivilege =
            findViewById<Button>(R.id.btn_member_privilege)
        // Safe call: a layout without this button leaves it without a listener instead of
        // throwing.
        btnMemberPrivilege?.setOnClickListener(
            MainButtonClickListener(
                this, 1
            )
        )

        // Only permissions not yet granted are collected, and they are asked for in one batch. If
        // none are missing, no dialog appears.
        val permissions = mutableListOf<String>()
        val sdkVersion = Build.VERSION.SDK_INT

        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        if (sdkVersion >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.POST_NOTIFICATIONS
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            permissions.add(Manifest.permission.POST_NOTIFICATIONS)
        }
        if (sdkVersion >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.SCHEDULE_EXACT_ALARM
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            permissions.add(Manifest.permission.SCHEDULE_EXACT_ALARM)
        }

        if (permissions.isNotEmpty()) {
            permissionLauncher.launch(
                permissions.toTypedArray()
            )
        }

        // Periodic notification work every 12 hours; interval and flex are
        // clamped to the minimum allowed values
        val repeatIntervalTimeUnit = TimeUnit.HOURS
        // Worked through for 12 hours: 43,200,000 ms is above the 900,000 floor, so the interval
        // stays 43,200,000. Flex starts equal to it, is not greater, and so also stays 43,200,000.
        // The WorkSpec only carries these values into the builder below.
        val workSpec = WorkSpec(UUID.randomUUID().toString(), NotificationWorker::class.java.name)
        var flexMillis = repeatIntervalTimeUnit.toMillis(12L)
        val workSpecTag = Logger.tagWithPrefix("WorkSpec")
        if (flexMillis < 900000L) {
            Logger.get().warning(workSpecTag, "Interval duration lesser than minimum allowed value; Changed to 900000")
        }
        val intervalMillis = if (flexMillis < 900000L) 900000L else flexMillis
        if (flexMillis < 900000L) {
            flexMillis = 900000L
        }
        if (intervalMillis < 900000L) {
            Logger.get().warning(workSpecTag, "Interval duration lesser than minimum allowed value; Changed to 900000")
        }
        // From here on workSpec.intervalDuration is at least 900,000, which is also the upper bound used for the
        // flex clamp below.
        workSpec.intervalDuration = if (intervalMillis >= 900000L) intervalMillis else 900000L
        if (flexMillis < 300000L) {
            Logger.get().warning(workSpecTag, "Flex duration lesser than minimum allowed value; Changed to 300000")
        }
        // The warning prints intervalMillis, which equals workSpec.intervalDuration here because
        // intervalMillis is already at least 900,000.
        if (flexMillis > workSpec.intervalDuration) {
            Logger.get().warning(workSpecTag, "Flex duration greater than interval duration; Changed to $intervalMillis")
        }
        val periodMillis = workSpec.intervalDuration
        if (300000L > periodMillis) {
            throw IllegalArgumentException(
                "Cannot coerce value to an empty range: maximum $periodMillis is less than minimum 300000."
            )
        }
        // Flex is clamped into [300,000, period], the same range the check above requires to be
        // non-empty.
        if (flexMillis < 300000L) {
            flexMillis = 300000L
        } else if (flexMillis > periodMillis) {
            flexMillis = periodMillis
        }
        workSpec.flexDuration = flexMillis
        val req = PeriodicWorkRequest.Builder(
            NotificationWorker::class.java, workSpec.intervalDuration, TimeUnit.MILLISECONDS,
            workSpec.flexDuration, TimeUnit.MILLISECONDS
        ).build()

        // Enqueue the periodic notification work under a unique name
        WorkManager.getInstance(this@MainActivity).enqueueUniquePeriodicWork(
            "DMWO_Notification_Work",
            ExistingPeriodicWorkPolicy.KEEP,
            req
        )

        // Posted rather than run directly, so it runs after onCreate returns.
        mainHandler.post(MainActivityRunnable(this, 2))
    }

    /**
     * Linear backoff: the first three calls with a network schedule a reload after 2000, 4000 and
     * 6000 ms. The fourth shows the offline page and replaces its text with "Network timeout".
     * With no network the count is not advanced.
     */
    fun retryLoad() {
        if (isNetworkAvailable()) {
            if (retryCount < maxRetries) {
                retryCount++
                mainHandler.postDelayed(
                    MainActivityRunnable(this, 0),
                    retryCount * 2000L
                ) // Linear backoff
                tvScrollingText.text =
                    "Slow network, retrying... ($retryCount/$maxRetries)"
            } else {
                showOfflinePage()
                tvScrollingText.text = "Network timeout"
            }
        } else {
            showOfflinePage()
        }
    }

    /**
     * Needs the internet capability on Wi-Fi, cellular or Ethernet. Any other transport counts as
     * unavailable. NET_CAPABILITY_VALIDATED is not checked, so a network that claims internet but
     * cannot reach it still passes.
     */
    fun isNetworkAvailable(): Boolean {
        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = cm.activeNetwork ?: return false
        val capabilities = cm.getNetworkCapabilities(network) ?: return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))
    }

    /**
     * Idempotent: repeated calls while the flag is set change neither the page nor the text.
     */
    fun showOfflinePage() {
        if (!offlineShown) {
            webView.loadUrl("file:///android_asset/offline.html")
            offlineShown = true
            tvScrollingText.text = "No Internet Connection"
        }
    }

    fun handleCustomUrl(view: WebView, url: String) {
        when {
            url.startsWith("myapp://") -> {
                if (url.startsWith("myapp://whatsapp")) {
                    try {
                        val uri = Uri.parse(url)
                        val phone =
                            uri.getQueryParameter("phone")
                        val message =
                            uri.getQueryParameter("message")
                        openWhatsAppChat(
                            phone,
                            message
                        )
                    } catch (_: Exception) {
                        Toast.makeText(
                            this, "Error opening WhatsApp", Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }

            url.startsWith("https://api.whatsapp.com/") || url.startsWith("whatsapp://") -> {
                try {
                    val intent = Intent(
                        Intent.ACTION_VIEW, Uri.parse(url)
                    )
                    // Pinning the package means that if WhatsApp cannot resolve the intent,
                    // startIntentSafely shows its toast instead of opening another handler.
                    intent.setPackage("com.whatsapp")
                    startIntentSafely(intent)
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(
                        this, "WhatsApp is not installed", Toast.LENGTH_LONG
                    ).show()
                    startIntentSafely(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                } catch (e: Exception) {
                    Toast.makeText(
                        this,
                        "Error opening WhatsApp: ${e.message}",
                        Toast.LENGTH_LONG
                    )
                        .show()
                }
            }

            url.startsWith("tel:") -> {
                try {
                    val intent = Intent(
                        Intent.ACTION_DIAL, Uri.parse(url)
                    )
                    // ACTION_DIAL only opens the dialer with the number filled in, so no call
                    // permission is needed.
                    startIntentSafely(intent)
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(
                        this, "No dialer app found", Toast.LENGTH_LONG
                    ).show()
                } catch (e: Exception) {
                    Toast.makeText(
                        this,
                        "Error initiating call: ${e.message}",
                        Toast.LENGTH_LONG
                    )
                        .show()
                }
            }

            url.startsWith("mailto:") -> {
                try {
                    val intent = Intent(
                        Intent.ACTION_SENDTO, Uri.parse(url)
                    )
                    startIntentSafely(intent)
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(
                        this, "No email app found", Toast.LENGTH_LONG
                    ).show()
                } catch (e: Exception) {
                    Toast.makeText(
                        this,
                        "Error opening email: ${e.message}",
                        Toast.LENGTH_LONG
                    )
                        .show()
                }
            }

            else -> {
                if (isNetworkAvailable()) {
                    view.loadUrl(url)
                } else {
                    showOfflinePage()
                }
            }
        }
    }

    /**
     * Strips every non-digit, e.g. "+1 (555) 010-0000" becomes "15550100000". A null phone is
     * interpolated as the text "null", and the message is percent-encoded for the query.
     */
    fun openWhatsAppChat(phone: String?, message: String?) {
        try {
            val cleanPhone = phone?.replace(
                "[^0-9]".toRegex(), ""
            )
            val uri =
                "https://api.whatsapp.com/send?phone=$cleanPhone&text=${Uri.encode(message)}"
            val intent = Intent(
                Intent.ACTION_VIEW, Uri.parse(uri)
            )
            intent.setPackage("com.whatsapp")
            startIntentSafely(intent)
        } catch (_: ActivityNotFoundException) {
            Toast.makeText(
                this, "WhatsApp is not installed", Toast.LENGTH_SHORT
            ).show()
            // Same link as above but with no package set, so any app that handles https links,
            // such as a browser, can open it.
            val fallbackUri =
                "https://api.whatsapp.com/send?phone=${phone?.replace("[^0-9]".toRegex(), "")}&text=${Uri.encode(message)}"
            startIntentSafely(Intent(Intent.ACTION_VIEW, Uri.parse(fallbackUri)))
        } catch (e: Exception) {
            Toast.makeText(
                this, "Error opening WhatsApp: ${e.message}", Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Resolving first means an intent with no handler shows a toast instead of reaching
     * startActivity.
     */
    fun startIntentSafely(intent: Intent) {
        if (intent.resolveActivity(packageManager) != null) {
            startActivity(intent)
        } else {
            Toast.makeText(
                this, "No app available to handle this action", Toast.LENGTH_LONG
            )
                .show()
        }
    }

    /**
     * Two separate MainActivityCallbacks instances receive the JSON and the error. With 2 retries
     * and multiplier 1, Volley makes up to three attempts with timeouts of 15000, 30000 and 60000
     * ms, each doubling the last.
     */
    fun fetchMemberInfo() {
        val listener =
            MainActivityCallbacks(this)
        val errorListener =
            MainActivityCallbacks(this)
        val request = JsonObjectRequest(
            Request.Method.GET,
            memberInfoUrl,
            null,
            listener,
            errorListener
        )
        request.retryPolicy =
            DefaultRetryPolicy(
                connectTimeoutMs.toInt(),
                2,
                1f
            )
        requestQueue.add(request)
    }
}
