/*
 * Displays a report PDF whose URL arrives in the PDF_URL extra. It reuses a copy in the "laudo"
 * folder under public Downloads when one exists, and otherwise queues the file with the system
 * DownloadManager. checkIfFileExists derives the file name and the file field from the URL, and
 * startDownload reuses that name, so the check must run first. The onComplete receiver, registered
 * in onCreate and unregistered in onDestroy, loads the finished file into the PDFView. Leaving
 * through back or home deletes the local copy.
 */
package timo.ecocloud;

import android.Manifest;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.barteksc.pdfviewer.PDFView;

import java.io.File;

import timo.ecocloud.commons.activities.ActivitySendLaudo;
import timo.ecocloud.supports.Permissions;
import timo.ecocloud.supports.Utils;

public class LaudoGeradoWebViewActivity extends AppCompatActivity {

	public static final String PDF_URL_KEY = "PDF_URL";
	/**
	 * Bound by ButterKnife.bind and assigned again by findViewById in onCreate; both look up the
	 * same id.
	 */
	@BindView(R.id.pdfView)protected PDFView pdfView; //here we connect with XML layout

	/**
	 * Last path segment of the URL; set by checkIfFileExists and read by startDownload to name the
	 * destination.
	 */
	private String filename;
	private Permissions supportPermissions = new Permissions(); //support permissions
	private ProgressBar progressBar;
	private Bundle bundle;
    /**
     * Local copy of the PDF; set by checkIfFileExists or by the download receiver, and deleted on
     * back.
     */
    private File file;

	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_laudo_gerado_web_view);
		ButterKnife.bind(this);
		Utils.setBar(this.getSupportActionBar(), "Laudo");

		pdfView = (PDFView) findViewById(R.id.pdfView); //here we instantiate the pdfView with ID
		progressBar = (ProgressBar) findViewById(R.id.loading);
		// The spinner shows until a file is loaded, and the viewer stays hidden until then.
		progressBar.setVisibility(View.VISIBLE);
		pdfView.setVisibility(View.GONE);

		bundle = getIntent().getExtras(); //we get the extras from the calling intent

		// Registered before the early finish() branch, so the unregister in onDestroy always has a
		// matching registration.
		registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)); //listen for the finished download

		if (bundle != null && bundle.getString(PDF_URL_KEY) != null){
			String pdfURL = bundle.getString(PDF_URL_KEY); //we read the pdf url
			int permissionCheckRead = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE); //permission check R
			int permissionCheckWrite = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE); //permission check W

			// Both storage permissions must be granted; when either is missing, this branch only
			// makes the permission request.
			if (permissionCheckRead == PackageManager.PERMISSION_GRANTED && permissionCheckWrite == PackageManager.PERMISSION_GRANTED) { //if permissions true
				if (!checkIfFileExists(pdfURL)) { //check if pdf exists
					startDownload(pdfURL , Environment.DIRECTORY_DOWNLOADS); //download the pdf
				}
			} else {//if permissions not true, request them
				verifyPermissions(); //call verify permissions method
			}
		} else { //no pdf url given
			finish();
		}

	}

	@Override
	public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Forwards the request code and the grant results to the Permissions helper.
		supportPermissions.onRequestPermissionsResult(requestCode, grantResults);
		// Once both storage permissions are granted, the PDF is looked for and downloaded as in onCreate
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
				&& !checkIfFileExists(bundle.getString(PDF_URL_KEY)))
			startDownload(bundle.getString(PDF_URL_KEY), Environment.DIRECTORY_DOWNLOADS);
	}

	@Override
	public void onBackPressed () {
        //deletes the downloaded pdf before leaving
        if (file!=null) file.delete();
		finish(); //we close this screen
	}

	@Override
	public boolean onCreateOptionsMenu (Menu menu) {
		getMenuInflater().inflate(R.menu.menu_laudo_gerado_web_view, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:{
				// Home goes through onBackPressed, so the up arrow also deletes the local PDF.
				onBackPressed();
				return true;
			}
			case R.id.action_send_laudo: {
				// Reads CONSULTA_ID from the original extras and passes it on under the key
				// consulta_id; this case has no return, so control continues to the superclass
				// handler.
				Intent send = new Intent(this, ActivitySendLaudo.class);
				send.putExtra("consulta_id", bundle.getString("CONSULTA_ID"));
				startActivity(send);

			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy () {
		super.onDestroy();
		unregisterReceiver(onComplete);
	}

	private boolean checkIfFileExists (String pdfURL) {
		String url = pdfURL.replace("%2F", "/");
		String [] splitStr = url.split("/");
		// Example: "a%2Fb%2Fx.pdf" becomes "a/b/x.pdf", and splitting on "/" gives
		// ["a","b","x.pdf"], so filename is "x.pdf"; any query string after the name stays part of
		// it.
		filename = splitStr[splitStr.length -1]; //here we have the file name for path location

		// Sets the file field even when the method returns false; the receiver later replaces it
		// with the location the download reports.
		file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/laudo/" + filename); //here we said where the file will be stored
		if (file.exists()) { //if it's true
			pdfView.fromFile(file).defaultPage(0).swipeHorizontal(false).load();
			pdfView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			return true;
		} else {
			return false;
		}
	}

	//Instantiate support permissions object here !!
	private void verifyPermissions () {
		Permissions permissionSupport = new Permissions();
		// Passes this activity and the three permission names; the result comes back through
		// onRequestPermissionsResult above.
		permissionSupport.requestForPermission(this, Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
	}
	//Here we start the download request
	private void startDownload (String url, String destinationDirectory) {
		Uri uri = Uri.parse(url);
		DownloadManager.Request request = new DownloadManager.Request(uri);
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI); //allowed networks
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED); //visibility of the notification
		request.setTitle("Baixando Laudo"); //name for the notification
		request.setVisibleInDownloadsUi(true); //we set the download to visible in the downloads UI of android OS
		// destinationDirectory is passed as the public directory type, and the subpath uses
		// filename, which checkIfFileExists must already have set.
		request.setDestinationInExternalPublicDir(destinationDirectory, "/laudo/" + filename); //destination to the file name
		DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
		// The returned download id is not kept; the receiver reads the id from the broadcast extra
		// instead.
		downloadManager.enqueue(request); //here we enqueue the request in the manager
	}

	/**
	 * This receiver runs when a download is done and shows the downloaded pdf
	 */
	BroadcastReceiver onComplete = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctxt, Intent intent) {

			// Installs a VmPolicy built with no detections enabled, replacing whatever VM policy
			// was set before.
			StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
			StrictMode.setVmPolicy(builder.build());

			// -1 is the fallback when the broadcast carries no id, so such broadcasts are ignored.
			long downloadID = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			if (downloadID == -1)
				return;

			DownloadManager.Query query = new DownloadManager.Query();
			query.setFilterById(downloadID);
			DownloadManager manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
			Cursor cursor = manager.query(query);
			// Only a row with STATUS_SUCCESSFUL replaces file with the path from COLUMN_LOCAL_URI;
			// for any other status, file keeps the value set by checkIfFileExists.
			if (cursor.moveToFirst()) {
				int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
				if (DownloadManager.STATUS_SUCCESSFUL == cursor.getInt(columnIndex)) {
					int uriIndex = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
					String downloadedPackageUriString = cursor.getString(uriIndex);
					file = new File(Uri.parse(downloadedPackageUriString).getPath());
				}
			}
			cursor.close();
			//here we Validate if the file exists, if it does we activate the pdf viewer
			if (file.exists()) {
				pdfView.fromFile(file).defaultPage(0).swipeHorizontal(false).load();
				pdfView.setVisibility(View.VISIBLE);
			}
            // Hidden whether or not the file loaded, so a failed download leaves a blank screen
            // rather than an endless spinner.
            progressBar.setVisibility(View.GONE);


        }
	};


}
