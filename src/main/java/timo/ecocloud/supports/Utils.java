package timo.ecocloud.supports;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.ActionBar;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timo.ecocloud.ListaMedidasActivity;

public class Utils {

    /** MEDIDAS row of the left ventricle mass index. */
    private static final int MEDIDA_ID_INDICE_MASSA = 13;
    private static final String POSITION_ORDER_ID = "POSITION_ORDER_ID";

    //#######################################
    // screen
    //#######################################

    public static ActionBar setBar(ActionBar actionBar, String title) {
        actionBar.setTitle(title);
        actionBar.setDisplayHomeAsUpEnabled(true);
        return actionBar;
    }

    public static ActionBar setBar(ActionBar actionBar, String title, int icon) {
        setBar(actionBar, title);
        actionBar.setHomeAsUpIndicator(icon);
        return actionBar;
    }

    public static void closeKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null)
            view = new View(activity);
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static boolean checkIfConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    //#######################################
    // account
    //#######################################

    /**
     * Message that stops the doctor, or "" when the account may go on: paid, or in a trial that
     * has not ended.
     */
    public static String checkPaymentStatus(boolean isExpiredTrial, boolean isTrial, String trialFinish,
                                            String ultimaCobranca, boolean waitingPayment, boolean statusPagamentoZero) {
        if (!statusPagamentoZero || (isTrial && !isExpiredTrial))
            return "";

        if (isExpiredTrial)
            return "Seu período de teste terminou em " + trialFinish
                    + ". Efetue o pagamento para continuar usando o aplicativo.";

        if (waitingPayment)
            return "Seu pagamento está pendente (cobrança de " + ultimaCobranca
                    + "). O acesso será liberado assim que ele for confirmado.";

        return "Não identificamos o pagamento da sua assinatura (última cobrança: " + ultimaCobranca
                + "). Regularize-o para continuar usando o aplicativo.";
    }

    /**
     * Whole years from the date to today; negative for a date in the future.
     */
    public static int getAge(Date date) {
        Calendar birth = Calendar.getInstance();
        birth.setTime(date);
        Calendar today = Calendar.getInstance();

        int age = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (today.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (today.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && today.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH)))
            age--;
        return age;
    }

    //#######################################
    // images
    //#######################################

    public static String toBase64(Bitmap bitmap) {
        return encodeToBase64(bitmap, Bitmap.CompressFormat.JPEG, 100);
    }

    public static String encodeToBase64(Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(format, quality, stream);
        return Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
    }

    /** The image file at path, or null when it cannot be read. */
    public static Bitmap loadImage(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /** The image at the address, or null when it cannot be fetched. */
    public static Bitmap getBitmapFromURL(String src) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(src).openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            return BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The bitmap turned upright by the EXIF orientation of the file at path. */
    public static Bitmap rotateBitmap(String path, Bitmap bitmap) {
        if (bitmap == null)
            return null;

        int orientation;
        try {
            orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            return bitmap;
        }

        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.postRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.postRotate(180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.postRotate(270);
                break;
            default:
                return bitmap;
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    //#######################################
    // measures
    //#######################################

    /**
     * Seeds what the measures list reads when the user has not chosen yet: every measure switched
     * on, in the Medidas order.
     */
    public static void startDefaults(Context context) {
        UserDefaults defaults = new UserDefaults(context);
        ListaMedidasActivity.Medidas[] medidas = ListaMedidasActivity.Medidas.values();

        for (ListaMedidasActivity.Medidas medida : medidas) {
            String key = ListaMedidasActivity.LISTA_FLAGS_MEDIDAS_KEY + medida;
            if (!defaults.hasKey(key))
                defaults.write(key, true);
        }

        if (!defaults.hasKey(ListaMedidasActivity.LISTA_ORDER_MEDIDAS_KEY)) {
            JSONArray order = new JSONArray();
            for (int i = 0; i < medidas.length; i++)
                order.put(i);
            defaults.write(ListaMedidasActivity.LISTA_ORDER_MEDIDAS_KEY, order.toString());
        }
    }

    /** The number stored under key, or -1 when there is none. */
    public static float getValueFromPref(UserDefaults defaults, String key) {
        Object value = defaults.read(key);
        if (value instanceof Number)
            return ((Number) value).floatValue();
        return -1;
    }

    /** Ejection fraction (0 to 1) by Teichholz from the diastolic and systolic diameters in mm. */
    public static float getFeTeichholz(float diastolico, float sistolico) {
        double volumeDiastolico = (7 * Math.pow(diastolico, 3)) / (2.4 + (diastolico / 10));
        double volumeSistolico = (7 * Math.pow(sistolico, 3)) / (2.4 + (sistolico / 10));
        return (float) ((volumeDiastolico - volumeSistolico) / volumeDiastolico);
    }

    /** Body surface (m²) by DuBois from the weight in kg and the height in cm. */
    public static float getSuperficieCorporea(float peso, float altura) {
        return (float) (0.007184 * Math.pow(peso, 0.425) * Math.pow(altura, 0.725));
    }

    /**
     * Left ventricle mass index (g/m²) from the wall, septum and diastolic diameter in mm, the
     * weight in kg and the height in m.
     */
    public static float getIndiceMassa(float parede, float septo, float diastolico, float peso, float altura) {
        double massa = (Math.pow(parede + septo + diastolico, 3) - Math.pow(diastolico, 3)) * 0.8 * 1.04 + 600; // + 0.6 g in mm³ (÷ 1000 below)
        return (float) (massa / 1000) / getSuperficieCorporea(peso, altura * 100);
    }

    /**
     * The mass index phrases for the report's measures and patient: MEDIDA_FRASE_ID,
     * MEDIDA_FRASE_LAUDO and MEDIDA_FRASE_IMPRESSO ("" when out of every range); empty when a
     * measure or the patient's weight/height is missing. A matched phrase is also kept in the
     * report's store under FRASE_ID_INDICE (order position + printed phrase) for the
     * complementary phrases.
     */
    public static HashMap<String, String> getHashMapIndiceMassa(Context context, UserDefaults defaults,
                                                                ListaMedidasActivity.Medidas[] medidas,
                                                                JSONObject dadosPaciente,
                                                                MedidasManager medidasManager) {
        HashMap<String, String> result = new HashMap<>();

        float parede = getValueFromPref(defaults, "MEDIDAS_KEY" + medidas[ListaMedidasActivity.Medidas.PAREDE.ordinal()]);
        float septo = getValueFromPref(defaults, "MEDIDAS_KEY" + medidas[ListaMedidasActivity.Medidas.SEPTO.ordinal()]);
        float diastolico = getValueFromPref(defaults, "MEDIDAS_KEY" + medidas[ListaMedidasActivity.Medidas.DIAMETRO_DIASTOLICO.ordinal()]);
        if (dadosPaciente == null || parede <= 0 || septo <= 0 || diastolico <= 0)
            return result;

        float indice;
        try {
            JSONObject paciente = dadosPaciente.getJSONObject("paciente");
            indice = getIndiceMassa(parede, septo, diastolico,
                    Float.parseFloat(paciente.getString("peso")), Float.parseFloat(paciente.getString("altura")));
            medidasManager.setGender(paciente.getString("sexo").equals("Masculino")
                    ? MedidasManager.Gender.MASC : MedidasManager.Gender.FEM);
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
            return result;
        }

        HashMap range = medidasManager.getRangeMedida(MEDIDA_ID_INDICE_MASSA, indice);
        for (String key : new String[]{"MEDIDA_FRASE_ID", "MEDIDA_FRASE_LAUDO", "MEDIDA_FRASE_IMPRESSO"}) {
            Object value = range.get(key);
            result.put(key, value == null ? "" : value.toString());
        }

        if (result.get("MEDIDA_FRASE_ID").length() > 0) {
            Set<String> frase = new HashSet<>();
            frase.add(getPositionToOrderID(context));
            frase.add(result.get("MEDIDA_FRASE_IMPRESSO"));
            defaults.write("FRASE_ID_INDICE", frase);
        } else {
            defaults.remove("FRASE_ID_INDICE");
        }
        return result;
    }

    /**
     * Next position (1, 2, 3...) that orders the phrases in the sequence they were chosen.
     */
    public static String getPositionToOrderID(Context context) {
        UserDefaults defaults = new UserDefaults(context);
        Object last = defaults.read(POSITION_ORDER_ID);
        int position = (last instanceof Integer ? (Integer) last : 0) + 1;
        defaults.write(POSITION_ORDER_ID, position);
        return String.valueOf(position);
    }
}
