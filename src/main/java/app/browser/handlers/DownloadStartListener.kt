/*
 * Starts a file download through the system DownloadManager when the WebView reports one, after
 * first deciding whether storage access is available. On API 29 and above, the permission check is
 * skipped and treated as granted. Otherwise, WRITE_EXTERNAL_STORAGE is checked for this process.
 * Without it, the permission is requested and the download is dropped rather than queued.
 */
package app.browser.handlers

import android.Manifest
import android.app.DownloadManager
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.text.TextUtils
import android.webkit.DownloadListener
import android.webkit.URLUtil
import androidx.core.app.NotificationManagerCompat
import com.selbelio.browser.MainActivity
import com.selbelio.browser.R

class DownloadStartListener(private val activity: MainActivity) : DownloadListener {

    override fun onDownloadStart(url: String, userAgent: String, contentDisposition: String, mimeType: String, contentLength: Long) {
        val sdk = Build.VERSION.SDK_INT
        val permissionStorage: Int
        if (sdk >= 29) {
            permissionStorage = PackageManager.PERMISSION_GRANTED
        } else if (sdk < 33 && TextUtils.equals(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            val enabled = NotificationManagerCompat.from(activity).areNotificationsEnabled()
            permissionStorage = if (enabled) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        } else {
            permissionStorage = activity.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, android.os.Process.myPid(), android.os.Process.myUid())
        }

        if (permissionStorage != PackageManager.PERMISSION_GRANTED) {
            // Request code 1002 marks this request in the activity's permission result; nothing
            // here keeps the URL, so this method does not resume the download.
            activity.requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 1002)
            activity.showToast(activity.getString(R.string.toast_storage_permission_required))
            return
        }

        try {
            // The name is guessed from the URL, Content-Disposition and MIME type.
            val fileName = URLUtil.guessFileName(url, contentDisposition, mimeType)
            val request = DownloadManager.Request(Uri.parse(url))
            request.setMimeType(mimeType)
            // Reuses the WebView's user agent so the server sees the same client that asked for
            // the file.
            request.addRequestHeader("User-Agent", userAgent)
            // The notification shows while the download runs and stays after it completes.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
            val dm = activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            dm.enqueue(request)
            activity.showToast(activity.getString(R.string.toast_download_started))
        } catch (e: Exception) {
            activity.showToast(activity.getString(R.string.toast_download_failed))
        }
    }
}
