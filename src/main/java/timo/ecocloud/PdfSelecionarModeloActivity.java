/*
 * Shows a PDF file from the app assets and offers a text description of it in a dialog. onCreate
 * reads the title, description and asset path from the launching intent's extras, puts the title
 * in the action bar and loads the file starting at page. In the options menu, home closes the
 * screen and any other item opens the SetInfo dialog with the stored title and description.
 */
package timo.ecocloud;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;

import timo.ecocloud.supports.Utils;

public class PdfSelecionarModeloActivity extends AppCompatActivity implements OnPageChangeListener {

    public static final String NAME_LAUDO = "NAME_LAUDO";
    public static final String URL_FILE = "URL_FILE";
    public static final String TEXT_DESC = "TEXT_DESC";

    private int page = 0;
    private String title, desc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_selecionar_modelo);
        // The launching intent must carry extras; NAME_LAUDO, TEXT_DESC and URL_FILE are all read
        // from them.
        Bundle bundle = getIntent().getExtras();

        title = bundle.getString(NAME_LAUDO);
        desc = bundle.getString(TEXT_DESC);

        Utils.setBar(getSupportActionBar(), title);

        PDFView pdfView = (PDFView) findViewById(R.id.pdfView);
        // URL_FILE is read as an asset path, not a web address; page is still 0 here, so the first
        // page opens.
        pdfView.fromAsset(bundle.getString(URL_FILE)).defaultPage(page).load();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_detalhe_laudo, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else {
            new SetInfo();
        }
        return true;
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        this.page = page;
    }

    /**
     * Shows the dialog as soon as it is constructed, and the Fechar button dismisses it.
     */
    private class SetInfo {
        public SetInfo() {

            AlertDialog.Builder builder = new AlertDialog.Builder(PdfSelecionarModeloActivity.this);
            builder.setTitle(title);
            builder.setMessage(desc);
            builder.setPositiveButton("Fechar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builder.show();
        }
    }
}
