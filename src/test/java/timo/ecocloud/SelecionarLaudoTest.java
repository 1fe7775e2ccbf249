/*
 * Selects another report model from the drawer. It first checks that the current model's
 * description is white and the other one's is not, then opens the other model's PDF and the
 * description dialog from its menu. After the model is held and confirmed, the server must report
 * model 3, the stored version tag must follow it, and the model's phrase table, empty before, must
 * hold rows.
 */
package timo.ecocloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import timo.ecocloud.laudoC.dbs.DBHelperCFrases;
import timo.ecocloud.supports.UserDefaults;

public class SelecionarLaudoTest extends DrawerTest {

    @Test
    public void anotherModelIsStoredAndItsPhrasesSynced() throws Exception {
        MainActivity main = openMain();
        // Drawer row 6 opens the model screen, which first hands over to a steps screen.
        HoldStepsActivity step = next(drawer(main, 6, SelecionarLaudoActivity.class), HoldStepsActivity.class);
        click(step, R.id.bt_entendi);
        SelecionarLaudoActivity selecionar = next(step, SelecionarLaudoActivity.class);
        assertEquals(Color.WHITE, ((TextView) selecionar.findViewById(R.id.desc_laudo_a)).getCurrentTextColor());
        assertNotEquals(Color.WHITE, ((TextView) selecionar.findViewById(R.id.desc_laudo_c)).getCurrentTextColor());

        click(selecionar, R.id.info_laudo_c);
        PdfSelecionarModeloActivity pdf = next(selecionar, PdfSelecionarModeloActivity.class);
        // The PDF view is read as a TextView, and its text is the file name.
        assertEquals("c.pdf", ((TextView) pdf.findViewById(R.id.pdfView)).getText().toString());
        shadowOf(pdf).clickMenuItem(R.id.action_info_laudo);
        TextView desc = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(pdf.getString(R.string.descLC), desc.getText().toString());

        // The phrase table must be empty before the switch, so rows found afterwards come from the
        // sync.
        assertEquals(0, new DBHelperCFrases(main).all().size());
        click(selecionar, R.id.hold_laudo_c);
        shadowOf(selecionar).clickMenuItem(R.id.action_concluir);
        waitUntil(selecionar::isFinishing);
        assertEquals("Modelo de laudo alterado com sucesso", lastToast());
        // This asks the server with the stored token, showing that the choice was kept on its
        // side.
        assertEquals(3, ask("get-frases").get("tipo_laudo").getAsInt());
        assertEquals(3, new UserDefaults(main).read("LaudoVersionTAG"));
        assertTrue(new DBHelperCFrases(main).all().size() > 0);
    }
}
