/*
 * Lets the user fill six image slots for a report, each slot being one entry of the static images
 * list that arrives in the KEY_PHOTOS_ADDED extra. Tapping a button records that button and its
 * index, then a dialog offers the camera or the gallery. onActivityResult decodes a downsampled
 * bitmap into the recorded button and stores the file path at the recorded index. On creation,
 * exam images stored in Hawk fill the free slots and Picasso draws each non-empty entry. The
 * conclude menu item adds the list to the intent that onCreate passed to setResult.
 */
package timo.ecocloud.commons.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.orhanobut.hawk.Hawk;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import timo.ecocloud.R;
import timo.ecocloud.adapters.MediaAdapter;
import timo.ecocloud.commons.dbs.DBHelperKeepFotos;
import timo.ecocloud.supports.SupportPermissions;
import timo.ecocloud.supports.TypeBackLaudar;
import timo.ecocloud.supports.Utils;

public class ActivityLaudarInserirImagens extends AppCompatActivity {

    public static final String KEY_PHOTOS_ADDED = "FOTOS_ADDED";
    /**
     * Button that shows the next taken or picked image; set by the tapped button's listener and
     * read in onActivityResult.
     */
    private static ImageButton currentImageButton;

    @BindView(R.id.inserir_imagens_1)
    protected ImageButton btInserirImagens1;
    @BindView(R.id.inserir_imagens_2)
    protected ImageButton btInserirImagens2;
    @BindView(R.id.inserir_imagens_3)
    protected ImageButton btInserirImagens3;
    @BindView(R.id.inserir_imagens_4)
    protected ImageButton btInserirImagens4;
    @BindView(R.id.inserir_imagens_5)
    protected ImageButton btInserirImagens5;
    @BindView(R.id.inserir_imagens_6)
    protected ImageButton btInserirImagens6;

    /**
     * Entries equal to "" mark free slots, and index i belongs to btInserirImagens(i+1).
     */
    public static ArrayList<String> images;
    private Intent intent;
    /**
     * Index in images that the next result overwrites, set together with currentImageButton.
     */
    private int position;
    /**
     * Absolute path the camera is told to write to, read back when the capture result arrives.
     */
    private static String uriNewImage;
    private static final int REQUEST_PICK_PHOTO = 1;
    private static final int REQUEST_TAKE_PHOTO = 2;
    private SupportPermissions supportPermissions = new SupportPermissions();
    private String authority = "timo.ecocloud";

    /**
     * Decodes the file twice: first only its bounds, then the pixels with a sample size. The
     * height picks a ratio, and if the width is still too large, the width ratio replaces it
     * rather than being combined with it. For example, 4000x3000 with 1000x700 gives
     * round(3000/700)=4, and 4000/4=1000 is not above 1000, so 4 is kept. A 6000x1000 image gives
     * 1 from the height, then 6 from the width. The decoder applies its own power-of-two rounding
     * to the final value.
     */
    public static Bitmap decodeSampledBitmapFromFile(String imageFile, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();

        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFile, options);

        int inSampleSize = 1;
        int height = options.outHeight;
        int width = options.outWidth;

        // RGB_565 stores two bytes per pixel and keeps no alpha channel.
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        if (height > reqHeight) {
            inSampleSize = Math.round((float) height / (float) reqHeight);
        }

        int expectedWidth = width / inSampleSize;

        if (expectedWidth > reqWidth) {
            inSampleSize = Math.round((float) width / (float) reqWidth);
        }

        options.inSampleSize = inSampleSize;

        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(imageFile, options);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_laudar_inserir_imagens);
        supportPermissions.requestForPermission(this);

        ButterKnife.bind(this);

        Utils.setBar(getSupportActionBar(), "Inserir imagens");

        intent = getIntent();
        // The result defaults to OK with NORMAL status, so leaving by back still returns this
        // intent. Extras added to it later also reach the caller.
        intent.putExtra(ActivityLaudar.NAME_STATUS, TypeBackLaudar.NORMAL);
        setResult(RESULT_OK, intent);

        // Each listener sets the target button and index before opening the dialog, because
        // onActivityResult relies on both.
        btInserirImagens1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentImageButton = btInserirImagens1;
                position = 0;
                chooseImageResource();
            }
        });

        btInserirImagens2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentImageButton = btInserirImagens2;
                position = 1;
                chooseImageResource();
            }
        });

        btInserirImagens3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentImageButton = btInserirImagens3;
                position = 2;
                chooseImageResource();
            }
        });

        btInserirImagens4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentImageButton = btInserirImagens4;
                position = 3;
                chooseImageResource();
            }
        });

        btInserirImagens5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentImageButton = btInserirImagens5;
                position = 4;
                chooseImageResource();
            }
        });

        btInserirImagens6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentImageButton = btInserirImagens6;
                position = 5;
                chooseImageResource();
            }
        });

        // Runs after ButterKnife.bind, since it draws into the bound buttons.
        populateImageButtons();
    }

    /**
     * Hands the grant results to supportPermissions, which chooseImageResource later queries
     * through isCamera and isExternal.
     */
    @Override public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        supportPermissions.onRequestPermissionsResult(requestCode, grantResults);
    }

    /**
     * Branches by comparing the chosen label text, so the strings in items must match those in the
     * equals checks.
     */
    private void chooseImageResource() {
        final CharSequence[] items = {"Tirar foto", "Escolher da biblioteca", "Cancelar"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Inserir imagem");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Tirar foto")) {
                    if (supportPermissions.isCamera()) {
                        Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The folder is created first so the camera app has somewhere to write the
                        // file.
                        File directory = new File(Environment.getExternalStorageDirectory(), "ecocloud");
                        if (!directory.exists()) {
                            directory.mkdirs();
                        }

                        // The name is "ecocloud" followed by the current time in milliseconds,
                        // with no extension.
                        uriNewImage = Environment.getExternalStorageDirectory() + File.separator + "ecocloud"
                                + File.separator + "ecocloud" + (new Date()).getTime();

                        File newFile = new File(uriNewImage);
                        // The authority is the package name plus ".provider" and must match a
                        // FileProvider declared under that authority.
                        Uri uri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", newFile);
                        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, uri);

                        startActivityForResult(intentCamera, REQUEST_TAKE_PHOTO);

                    } else {
                        Toast.makeText(ActivityLaudarInserirImagens.this, "O EcoCloud não tem permissão para acessar à câmera", Toast.LENGTH_SHORT).show();
                    }

                } else if (items[item].equals("Escolher da biblioteca")) {
                    if (supportPermissions.isExternal()) {
                        Intent intentReadFile = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        intentReadFile.setType("image/*");
                        startActivityForResult(Intent.createChooser(intentReadFile, "Escolher um arquivo"), REQUEST_PICK_PHOTO);

                    } else {
                        Toast.makeText(ActivityLaudarInserirImagens.this, "O EcoCloud não tem permissão para acessar suas fotos", Toast.LENGTH_SHORT).show();
                    }

                } else if (items[item].equals("Cancelar")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The camera branch needs RESULT_OK because the camera writes the file at uriNewImage
        // itself, so no data is read from the intent.
        if (resultCode == RESULT_OK && requestCode == REQUEST_TAKE_PHOTO) {
            Bitmap imageBitmap;
            File imgFile = new File(uriNewImage);

            imageBitmap = decodeSampledBitmapFromFile(imgFile.getAbsolutePath(), 1000, 700);
            imageBitmap = Utils.rotateBitmap(uriNewImage, imageBitmap);

            currentImageButton.setImageBitmap(imageBitmap);

            // Registers the new file with the media scanner so it shows up among the device's
            // images.
            MediaScannerConnection.scanFile(this, new String[]{uriNewImage}, new String[]{"image/jpeg"}, null);

            setCurrentImage(uriNewImage);

        } else if (requestCode == REQUEST_PICK_PHOTO && data != null) {
            // Turns the content URI into a file path so the same file-based decoder can be used.
            String path = getPath(data.getData());
            File imgFile = new File(path);

            Bitmap bitmap = decodeSampledBitmapFromFile(imgFile.getAbsolutePath(), 1000, 700);
            currentImageButton.setImageBitmap(bitmap);

            setCurrentImage(path);
        }
    }

    /**
     * Runs once from onCreate, after intent has been assigned.
     */
    private void populateImageButtons() {
        // The report's kept photos are already among the six (ActivityLaudar loads them, ActivityLaudoGerado passes them on)
        images = (ArrayList<String>) intent.getSerializableExtra(KEY_PHOTOS_ADDED);

        if (Hawk.contains(MediaAdapter.CHOSEN_MEDIAS)) {
            List<String> chosenMedias = Hawk.get(MediaAdapter.CHOSEN_MEDIAS);

            // Each chosen exam image goes once into a free slot of the six
            for (String media : chosenMedias) {
                // For example, images ["a","","","","",""] with chosen ["a","b"] skips "a" and
                // puts "b" at index 1. Once no "" remains, further media are dropped.
                if (!images.contains(media) && images.contains(""))
                    images.set(images.indexOf(""), media);
            }

            // The entry is removed so the same chosen media are not merged again the next time
            // this screen opens.
            Hawk.delete(MediaAdapter.CHOSEN_MEDIAS);
        }

        fillWithPhotos();
    }

    private void fillWithPhotos() {
        for (int i = 0; i < images.size(); i++) {
            String image = images.get(i);
            if (image.startsWith("/"))
                image = "file://" + image;

            if (image.length() > 0) {
                if (i == 0) {
                    Picasso.with(this).load(image).placeholder(R.mipmap.img_create_photo).into(btInserirImagens1);

                } else if (i == 1) {
                    Picasso.with(this).load(image).placeholder(R.mipmap.img_create_photo).into(btInserirImagens2);

                } else if (i == 2) {
                    Picasso.with(this).load(image).placeholder(R.mipmap.img_create_photo).into(btInserirImagens3);

                } else if (i == 3) {
                    Picasso.with(this).load(image).placeholder(R.mipmap.img_create_photo).into(btInserirImagens4);

                } else if (i == 4) {
                    Picasso.with(this).load(image).placeholder(R.mipmap.img_create_photo).into(btInserirImagens5);

                } else if (i == 5) {
                    Picasso.with(this).load(image).placeholder(R.mipmap.img_create_photo).into(btInserirImagens6);
                }
            }
        }
    }

    /**
     * Looks up the DATA column for the URI and falls back to the URI's own path when there is no
     * cursor, no such column, no row or a null value. A null URI returns null.
     */
    public String getPath(Uri uri) {
        if( uri == null ) {
            return null;
        }

        String column = MediaStore.Images.Media.DATA;
        String[] projection = { column };

        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);

        if (cursor != null) {
            int column_index = cursor.getColumnIndex(column);
            // The index is checked before moveToFirst because getColumnIndex returns -1 for a
            // missing column.
            String value = column_index >= 0 && cursor.moveToFirst() ? cursor.getString( column_index ) : null;
            cursor.close();
            if (value != null)
                return value;
        }

        return uri.getPath();
    }

    /**
     * Overwrites whatever the slot held before, so retaking an image replaces the older path.
     */
    private void setCurrentImage(String path) {
        images.set(position, path);
    }

    /** The photos kept for the report ActivityLaudar.laudoId, or null when it has none */
    public static ArrayList<String> keptImages(Context context) {
        List<HashMap<String, String>> kept = new DBHelperKeepFotos(context)
                .where("laudo_id", "=", ActivityLaudar.laudoId)
                .execute();
        if (kept.isEmpty())
            return null;

        ArrayList<String> urls = new ArrayList<>();
        for (HashMap<String, String> image : kept) {
            urls.add(image.get("url"));
        }
        return urls;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_selecionar_laudo, menu);
        return true;
    }

    /**
     * Only the conclude item adds images to the result intent before finishing. Any other item
     * goes back without adding the list again.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_concluir) {
            intent.putExtra(KEY_PHOTOS_ADDED, images);
            finish();

        } else {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
