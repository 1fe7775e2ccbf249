/*
 * Checks HoldStepsActivity, the walkthrough screen, in two ways. A table drives one freshly built
 * activity per step layout and checks its description text, that its button finishes it, which
 * screen and next layout it starts and which UserDefaults flag it sets. A drawer flow then checks
 * that a screen's step appears on the first visit only. The text helper walks the view tree to
 * find the description.
 */
package timo.ecocloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import timo.ecocloud.supports.UserDefaults;

/** Job 4: the walkthrough steps, their texts, where their buttons lead and the flags that keep them from showing twice. */
public class StepsTest extends DrawerTest {

    /** The step's description: the first TextView of the layout that is not its button. */
    private static String text(View view) {
        // Button extends TextView, so without the second check the step's button label could be
        // taken for its description.
        if (view instanceof TextView && !(view instanceof Button))
            return ((TextView) view).getText().toString();
        // Depth-first in child order: the first child that yields a text wins, and a leaf of any
        // other kind falls through to null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = text(((ViewGroup) view).getChildAt(i));
            if (text != null)
                return text;
        }
        // Null when nothing below the view qualifies; the caller would then fail on text.trim().
        return null;
    }

    @Test
    public void eachStepShowsItsTextAndItsButtonLeadsWhereTheCodeSays() {
        // layout, extra (LAUDAR_C), button, next screen (null: the step closes), next step layout, flag written
        Object[][] steps = {
                {R.layout.step_cadastros, null, R.id.bt_call_view_status, HoldStepsActivity.class, R.layout.step_status, null},
                {R.layout.step_status, null, R.id.bt_entendi, MainActivity.class, 0, HoldStepsActivity.STATUS_AGENDA},
                {R.layout.step_adicionar_laudo, null, R.id.bt_entendi, HoldStepsActivity.class, R.layout.step_ocultar_laudo, HoldStepsActivity.ADICIONAR_OBS},
                {R.layout.step_adicionar_laudo, true, R.id.bt_entendi, HoldStepsActivity.class, R.layout.step_ocultar_laudo, HoldStepsActivity.ADICIONAR_OBS_LAUDO_C},
                {R.layout.step_ocultar_laudo, null, R.id.bt_entendi, null, 0, null},
                {R.layout.step_frases_comentarios, null, R.id.bt_entendi, HoldStepsActivity.class, R.layout.step_editar_frases, HoldStepsActivity.EDITAR_FRASE},
                {R.layout.step_editar_frases, null, R.id.bt_entendi, null, 0, null},
                {R.layout.step_editar_padrao, null, R.id.bt_entendi, null, 0, null}};
        // Each row gets its own activity. For example, the status row must finish, start
        // MainActivity with no LAYOUT extra (getIntExtra then falls back to 0, the table's value)
        // and set STATUS_AGENDA to true.
        for (Object[] step : steps) {
            Intent intent = new Intent().putExtra(HoldStepsActivity.LAYOUT, (int) step[0]);
            // Only the second add-report row has a value in this column; true is always written,
            // whatever the table holds.
            if (step[1] != null)
                intent.putExtra(HoldStepsActivity.LAUDAR_C, true);
            HoldStepsActivity activity = Robolectric.buildActivity(HoldStepsActivity.class, intent).setup().get();
            String text = text(activity.findViewById(android.R.id.content));
            // The layout's resource entry name is the failure message, so a failing run tells
            // which step had an empty text.
            assertTrue(activity.getResources().getResourceEntryName((int) step[0]), text.trim().length() > 0);
            click(activity, (int) step[2]);
            assertTrue(activity.isFinishing());
            // Null is expected for rows whose button only closes the step.
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (step[3] == null) {
                assertNull(started);
            } else {
                // Compared by class name, since the intent carries a ComponentName rather than the
                // class.
                assertEquals(((Class<?>) step[3]).getName(), started.getComponent().getClassName());
                assertEquals((int) step[4], started.getIntExtra(HoldStepsActivity.LAYOUT, 0));
            }
            // A null in the table skips the check; it does not assert that the flag is unset.
            if (step[5] != null)
                assertEquals(Boolean.TRUE, new UserDefaults(activity).read((String) step[5]));
            // The resource holds HTML, so the expected text is rendered through Html.fromHtml
            // before being compared with the view's plain text.
            if ((int) step[0] == R.layout.step_status)
                assertEquals(Html.fromHtml(activity.getString(R.string.step_desc_status)).toString(), text);
            // One layout gives two texts: without LAUDAR_C it speaks of observations, with it of
            // comments.
            if ((int) step[0] == R.layout.step_adicionar_laudo)
                assertTrue(text.startsWith(step[1] == null ? "Envie as observações" : "Envie os comentários"));
        }
    }

    /** MainActivity's step and the steps of the drawer's screens show the first time only. */
    @Test
    public void aStepSeenOnceIsNotShownAgain() {
        MainActivity main = openMain();
        // The check that follows reads only the first instance's queue, so it shows that main
        // itself started no step.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(shadowOf(main).peekNextStartedActivity());
        // Drawer item 1 must reach ListaMedidasActivity through step_reordenar, and item 6
        // SelecionarLaudoActivity through step_selecionar_laudo.
        seenOnce(main, 1, ListaMedidasActivity.class, R.layout.step_reordenar);
        seenOnce(main, 6, SelecionarLaudoActivity.class, R.layout.step_selecionar_laudo);
    }

    private void seenOnce(MainActivity main, int item, Class<? extends Activity> screen, int layout) {
        // The first visit must pass through HoldStepsActivity carrying the expected layout, and
        // its button must lead on to the screen.
        HoldStepsActivity step = next(drawer(main, item, screen), HoldStepsActivity.class);
        assertEquals(layout, step.getIntent().getIntExtra(HoldStepsActivity.LAYOUT, 0));
        click(step, R.id.bt_entendi);
        next(step, screen);
        // After the step is dismissed, main must have nothing further queued.
        assertNull(shadowOf(main).peekNextStartedActivity());
        // Second visit through the same drawer item: main must again queue nothing, so the step is
        // not shown twice.
        drawer(main, item, screen);
        assertNull(shadowOf(main).peekNextStartedActivity());
    }
}
