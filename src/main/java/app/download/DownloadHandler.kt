/*
 * Turns a WebView download into a system DownloadManager job. onDownloadStart builds a request
 * carrying the page's cookies and user agent, titles it with a file name guessed from the URL,
 * Content-Disposition and MIME type, queues it and shows a toast. Any exception while building or
 * queueing is caught and shown as a failure toast with its message.
 */
package app.download

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.webkit.CookieManager
import android.webkit.DownloadListener
import android.webkit.URLUtil
import android.widget.Toast

import com.cyvedex.member.MainActivity

class DownloadHandler(
    val activity: MainActivity
) : DownloadListener {

    override fun onDownloadStart(
        url: String?,
        userAgent: String?,
        contentDisposition: String?,
        mimetype: String?,
        contentLength: Long
    ) {
        try {
            val request = DownloadManager.Request(Uri.parse(url)).apply {
                setMimeType(mimetype)
                // The WebView's cookies for this URL are copied onto the request, so a download
                // behind a logged-in page is fetched with the same session.
                addRequestHeader("cookie", CookieManager.getInstance().getCookie(url))
                addRequestHeader("User-Agent", userAgent)
                setDescription("Downloading File")
                // guessFileName prefers a name from contentDisposition, then the URL path, and
                // falls back to a generic name with an extension from the MIME type.
                setTitle(URLUtil.guessFileName(url, contentDisposition, mimetype))
                allowScanningByMediaScanner()
                setNotificationVisibility(
                    DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED
                )
            }

            val dm = activity.getSystemService(
                Context.DOWNLOAD_SERVICE
            ) as DownloadManager

            dm.enqueue(request)

            Toast.makeText(
                activity,
                "Downloading file...",
                Toast.LENGTH_LONG
            ).show()

        } catch (e: Exception) {
            Toast.makeText(
                activity,
                "Download failed: ${e.message}",
                Toast.LENGTH_LONG
            ).show()
        }
    }
}
