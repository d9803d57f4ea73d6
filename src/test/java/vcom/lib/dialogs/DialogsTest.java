/*
 * Tests the library's dialog fragments hosted on a plain FragmentActivity. Each dialog is shown,
 * driven through its fields or buttons, and checked for the value it returns. The button or item
 * codes it reports through one shared callback are checked as well. The calculator and
 * counter-password layout ids are passed to the static DialogGeral.resources before each test.
 * Showing and clicking post work to the main looper, so each step is followed by idle(). The
 * cliques list keeps, in order, the which value of every callback in a test, across all dialogs it
 * shows.
 */
package vcom.lib.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import br.com.brilaren.instalador.R;
import vcom.lib.utils.GeralAsyncTask;
import vcom.lib.utils.TCriptografia;
import vcom.lib.utils.Variaveis;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    private FragmentActivity activity;
    private final List<Integer> cliques = new ArrayList<>();
    /**
     * Records only the which argument, so the tests compare ordered sequences of button or item
     * codes.
     */
    private final DialogGeralInterface.OnClickListener registra = (dialog, dI, which, id) -> cliques.add(which);

    @Before
    public void inicia() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Variaveis.setCtx(activity);
        // These ids go into a static holder and stay set for later tests in the same process.
        DialogGeral.resources.carregaResources(R.layout.dialog_calculadora, R.id.dialog_calculadora_grdButtons,
                R.id.dialog_calculadora_btLimpa, R.id.dialog_calculadora_btVolta, R.id.dialog_calculadora_txtStack,
                R.id.dialog_calculadora_txtInput, R.id.dialog_calculadora_txtMemory, R.id.dialog_calculadora_btOK,
                R.id.dialog_calculadora_btCalculate, R.id.dialog_calculadora_btCancel,
                R.drawable.calculadora_selector_numeros, R.drawable.calculadora_selector_operadores,
                R.drawable.calculadora_selector_limpadores, R.drawable.calculadora_selector_outros,
                R.layout.dialog_contra_senha, R.id.dialog_contra_senha_txtSenha, R.id.dialog_contra_senha_edContraSenha);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The recording callback is set before show, so it is in place when the dialog is built. After
     * idling, the fragment's dialog exists and is returned as an AlertDialog.
     */
    private AlertDialog mostra(DialogGeral dialog) {
        dialog.setCallBack(registra);
        dialog.show(activity.getSupportFragmentManager(), "dialogo");
        idle();
        return (AlertDialog) dialog.getDialog();
    }

    private static void clica(AlertDialog dialog, int botao) {
        dialog.getButton(botao).performClick();
        idle();
    }

    /**
     * Collects EditTexts depth first in layout order. Index 0 is the first field in the layout,
     * and index 1 the second.
     */
    private static List<EditText> editTexts(View view, List<EditText> achados) {
        if (view instanceof EditText)
            achados.add((EditText) view);
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                editTexts(((ViewGroup) view).getChildAt(i), achados);
        return achados;
    }

    private static List<EditText> editTexts(AlertDialog dialog) {
        return editTexts(dialog.getWindow().getDecorView(), new ArrayList<>());
    }

    @Test
    public void confirmaComSeusConjuntosDeBotoes() {
        AlertDialog sim = mostra(DialogConfirm.newInstance_YES_NO_CANCEL("Confirmar", "Apagar?"));
        // The three-button set shows the neutral button, while the OK-only set hides the negative
        // one as GONE.
        assertEquals(View.VISIBLE, sim.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        clica(sim, DialogInterface.BUTTON_NEUTRAL);
        AlertDialog ok = mostra(DialogConfirm.newInstance_OK("Aviso", "Pronto"));
        assertEquals(View.GONE, ok.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        clica(ok, DialogInterface.BUTTON_POSITIVE);
        // Exactly one callback per click, in click order, across both dialogs.
        assertEquals(Arrays.asList(DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_POSITIVE), cliques);
    }

    @Test
    public void textoSenhaTelefoneELimite() {
        DialogText texto = DialogText.newInstance("Nome", "");
        // With a limit of 4, the returned text keeps only the first four of the eight letters
        // typed.
        texto.setTamanho(4);
        AlertDialog dialog = mostra(texto);
        editTexts(dialog).get(0).setText("abcdefgh");
        clica(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("abcd", texto.getTexto().toString());

        DialogText senha = DialogText.newInstancePassword("Senha", "");
        // The password variant masks input with PasswordTransformationMethod. The phone variant is
        // checked by masking the input type down to its class, which ignores variation flags.
        assertTrue(editTexts(mostra(senha)).get(0).getTransformationMethod() instanceof PasswordTransformationMethod);
        DialogText telefone = DialogText.newInstancePhone("Fone", "");
        assertEquals(InputType.TYPE_CLASS_PHONE, editTexts(mostra(telefone)).get(0).getInputType() & InputType.TYPE_MASK_CLASS);
    }

    @Test
    public void loginDataENumeros() {
        // The user name is prefilled in the first field, so only the password in the second field
        // is typed.
        DialogLogin login = DialogLogin.newInstance("Login", "ana", "");
        AlertDialog dialog = mostra(login);
        editTexts(dialog).get(1).setText("s3nha");
        clica(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("ana", login.getUsuario().toString());
        assertEquals("s3nha", login.getSenha().toString());

        Calendar hoje = Calendar.getInstance();
        DialogDate data = DialogDate.newInstance("Data", hoje);
        dialog = mostra(data);
        // The picker is found by walking the view tree and set directly. After OK, the returned
        // calendar must carry that year, month and day.
        findDatePicker(dialog.getWindow().getDecorView()).updateDate(2024, Calendar.FEBRUARY, 29);
        clica(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(2024, data.getData().get(Calendar.YEAR));
        assertEquals(Calendar.FEBRUARY, data.getData().get(Calendar.MONTH));
        assertEquals(29, data.getData().get(Calendar.DATE));

        DialogNumberInt inteiro = DialogNumberInt.newInstance("Qtd", 5);
        dialog = mostra(inteiro);
        assertEquals("5", editTexts(dialog).get(0).getText().toString());
        // Characters that are not digits are dropped, so '1a2' gives 12.
        editTexts(dialog).get(0).setText("1a2");
        clica(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(12, inteiro.getNumero());

        DialogNumberFloat decimal = DialogNumberFloat.newInstance("Preço", 0f, 2, 2);
        dialog = mostra(decimal);
        // With these settings, the currency text is dropped and the comma is read as the decimal
        // point. 3.456 is then rounded to two places, giving 3.46.
        editTexts(dialog).get(0).setText("R$ 3,456");
        clica(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(3.46f, decimal.getNumero(), 0.0001f);
    }

    @Test
    @Config(qualifiers = "pt-rBR")
    public void decimalComVirgulaEmPortugues() {
        DialogNumberFloat decimal = DialogNumberFloat.newInstance("Preço", 19.9f);
        AlertDialog dialog = mostra(decimal);
        assertEquals("19,90", editTexts(dialog).get(0).getText().toString());
        clica(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(19.9f, decimal.getNumero(), 0.0001f);

        decimal = DialogNumberFloat.newInstance("Preço", 0f);
        dialog = mostra(decimal);
        editTexts(dialog).get(0).setText("12.5");
        clica(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(12.5f, decimal.getNumero(), 0.0001f);
    }

    /**
     * Depth-first search that returns the first DatePicker found, or null when the tree has none.
     */
    private static DatePicker findDatePicker(View view) {
        if (view instanceof DatePicker)
            return (DatePicker) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                DatePicker achado = findDatePicker(((ViewGroup) view).getChildAt(i));
                if (achado != null)
                    return achado;
            }
        return null;
    }

    @Test
    public void listasDeEscolha() {
        DialogListSingleChoice unica = DialogListSingleChoice.newInstance("Cor", 0, Arrays.asList("azul", "verde", "rosa"));
        AlertDialog dialog = mostra(unica);
        assertEquals("rosa", dialog.getListView().getAdapter().getItem(2).toString());
        // Clicking row 2 sets the chosen index to 2 and fires the callback with which=2. That is
        // the first entry in cliques checked at the end.
        shadowOf(dialog.getListView()).performItemClick(2);
        idle();
        assertEquals(2, unica.getIndexLista());

        // The multi-choice dialog writes checks back into this same array. Clicking row 0 sets it,
        // clicking row 1 clears it, and row 2 stays false. These item clicks add nothing to
        // cliques; only OK adds BUTTON_POSITIVE.
        boolean[] marcados = {false, true, false};
        dialog = mostra(DialogListMultiChoice.newInstance("Cores", new CharSequence[]{"azul", "verde", "rosa"}, marcados));
        shadowOf(dialog.getListView()).performItemClick(0);
        shadowOf(dialog.getListView()).performItemClick(1);
        clica(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(marcados[0]);
        assertFalse(marcados[1]);
        assertEquals(Arrays.asList(2, DialogInterface.BUTTON_POSITIVE), cliques);
    }

    @Test
    public void escolhaUnicaVoltaDepoisQueOProcessoMorre() throws Exception {
        // Uses its own controller so the saved bundle can be fed to a second activity.
        ActivityController<FragmentActivity> controle = Robolectric.buildActivity(FragmentActivity.class).setup();
        DialogListSingleChoice.newInstance("Cor", 2, Arrays.asList("azul", "verde", "rosa")).show(controle.get().getSupportFragmentManager(), "cor");
        idle();
        Bundle estado = new Bundle();
        // The state is saved before destroy so the fragment manager can later restore the dialog
        // under its tag.
        controle.saveInstanceState(estado).pause().stop().destroy();
        // With the static list cleared through reflection, the restored dialog can only get its
        // items and checked position from the saved state.
        Field lista = DialogListSingleChoice.class.getDeclaredField("mLista");
        lista.setAccessible(true);
        lista.set(null, null); // a new process starts without the static list

        // setup(estado) passes the bundle to onCreate, which recreates the dialog fragment tagged
        // 'cor'.
        FragmentActivity restaurada = Robolectric.buildActivity(FragmentActivity.class).setup(estado).get();
        idle();
        AlertDialog dialog = (AlertDialog) ((DialogListSingleChoice) restaurada.getSupportFragmentManager().findFragmentByTag("cor")).getDialog();
        assertEquals("rosa", dialog.getListView().getAdapter().getItem(2).toString());
        assertEquals(2, dialog.getListView().getCheckedItemPosition());
    }

    @Test
    public void progressoAcompanhaATarefa() {
        // Task bodies run inline, so doInBackground executes on the test thread, where idling the
        // main looper is allowed.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        final FragmentManager fm = activity.getSupportFragmentManager();
        final String[] textoDurante = new String[1];
        // The task shows a progress dialog under a fixed tag in the manager returned by
        // getAtualFragmentManager. Its text is read while the task runs, and the fragment must be
        // gone once the task ends.
        new GeralAsyncTask("Baixando", "Início") {
            @Override
            protected FragmentManager getAtualFragmentManager() {
                return fm;
            }

            @Override
            protected String[] doInBackground(String... strings) {
                // Idling before and after setMessage lets both the show and the text update reach
                // the fragment before it is read.
                idle();
                setMessage("Metade");
                idle();
                textoDurante[0] = ((DialogProgress) fm.findFragmentByTag("RequestStatesTask.progressDialog")).getTexto().toString();
                return null;
            }
        }.execute();
        idle();
        assertEquals("Metade", textoDurante[0]);
        assertNull(fm.findFragmentByTag("RequestStatesTask.progressDialog"));
    }

    @Test
    public void contraSenhaConfereOCodigoMostrado() {
        DialogContraSenha contraSenha = DialogContraSenha.newInstance();
        AlertDialog dialog = mostra(contraSenha);
        // The dialog shows a code. Typing it back unchanged fails, while its encryption under the
        // given key string passes valida().
        String codigo = ((TextView) dialog.findViewById(R.id.dialog_contra_senha_txtSenha)).getText().toString();
        EditText resposta = dialog.findViewById(R.id.dialog_contra_senha_edContraSenha);
        resposta.setText(codigo);
        assertFalse(contraSenha.valida());
        resposta.setText(TCriptografia.Cryptografa_Chave_http(codigo, "1234567890"));
        assertTrue(contraSenha.valida());
    }

    @Test
    public void calculadoraDigitadaNoTeclado() {
        DialogNumber calculadora = DialogNumber.newInstance("Valor", 2.5f);
        AlertDialog dialog = mostra(calculadora);
        TextView input = dialog.findViewById(R.id.dialog_calculadora_txtInput);
        TextView pilha = dialog.findViewById(R.id.dialog_calculadora_txtStack);
        GridView teclado = dialog.findViewById(R.id.dialog_calculadora_grdButtons);
        // The start value 2.5 is shown with a decimal comma.
        assertEquals("2,5", input.getText().toString());

        // Keys 1 and 2 build 12, and * pushes '12 *' onto the stack and starts a new input with 3.
        // Backspace removes the 3 and 4 replaces it. + then evaluates 12*4=48 and shows '48 +'.
        // Next, 1, comma and 5 enter 1.5, and OK computes 48+1.5=49.5.
        for (String tecla : new String[]{"1", "2", "*", "3"})
            tecla(teclado, tecla);
        assertEquals("12 *", pilha.getText().toString());
        assertEquals("3", input.getText().toString());
        dialog.findViewById(R.id.dialog_calculadora_btVolta).performClick();
        tecla(teclado, "4");
        tecla(teclado, "+");
        assertEquals("48 +", pilha.getText().toString());
        tecla(teclado, "1");
        tecla(teclado, ",");
        tecla(teclado, "5");
        dialog.findViewById(R.id.dialog_calculadora_btOK).performClick();
        idle();
        assertEquals(49.5f, calculadora.getNumero(), 0.0001f);
        // The calculator's own OK view still reports BUTTON_POSITIVE through the callback, once.
        assertEquals(Arrays.asList(DialogInterface.BUTTON_POSITIVE), cliques);

        calculadora = DialogNumber.newInstance("Valor", 7f);
        dialog = mostra(calculadora);
        tecla(dialog.findViewById(R.id.dialog_calculadora_grdButtons), "9");
        dialog.findViewById(R.id.dialog_calculadora_btLimpa).performClick();
        // Clear resets the input to '0', discarding the 9 just typed.
        assertEquals("0", ((TextView) dialog.findViewById(R.id.dialog_calculadora_txtInput)).getText().toString());
    }

    /**
     * Presses the first keypad cell whose label equals the text, building each cell from the
     * adapter. A label that is not found fails the test with AssertionError.
     */
    private static void tecla(GridView teclado, String texto) {
        for (int i = 0; i < teclado.getAdapter().getCount(); i++) {
            View botao = teclado.getAdapter().getView(i, null, teclado);
            if (((TextView) botao).getText().toString().equals(texto)) {
                botao.performClick();
                return;
            }
        }
        throw new AssertionError("tecla " + texto);
    }
}
