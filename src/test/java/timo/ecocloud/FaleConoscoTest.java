/*
 * Opens the contact screen from the drawer and checks two sends: an empty one is refused with a
 * toast, and a filled one closes the screen and stores the message on the server.
 */
package timo.ecocloud;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FaleConoscoTest extends DrawerTest {
    @Test
    public void messageReachesTheServer() {
        FaleConoscoActivity fale = drawer(openMain(), 7, FaleConoscoActivity.class);
        click(fale, R.id.fale_bt_concluir);
        assertEquals("Preencha todos os campos.", lastToast());
        type(fale, R.id.fale_conosco_et_assunto, "Dúvida");
        type(fale, R.id.fale_conosco_et_texto, "Como troco o modelo?");
        click(fale, R.id.fale_bt_concluir);
        // The send is answered on the server's own threads, so the screen finishing is the sign
        // that the answer has arrived.
        waitUntil(fale::isFinishing);
        assertEquals("Mensagem enviada com sucesso.", lastToast());
        assertEquals("Como troco o modelo?", server.store().mensagens().get(0).get("mensagem").getAsString());
    }
}
