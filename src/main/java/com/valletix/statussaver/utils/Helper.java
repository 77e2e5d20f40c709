package com.valletix.statussaver.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Helper {
    private static Helper instance;
    private Context context;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private ProgressDialog progressDialog;

    private Helper() {
    }

    public static synchronized Helper getInstance() {
        if (instance == null)
            instance = new Helper();
        return instance;
    }

    /**
     * Called once by the Application class; only the application context is kept.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public Handler getUiHandler() {
        return uiHandler;
    }

    /**
     * Posted to the main thread, so it may be called from background threads too.
     */
    public void makeToast(final String message) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void makeErrorToast(Exception e) {
        // The toast shows only the exception's message, not its type.
        makeToast(e.getMessage());
    }

    public boolean isAppInstalled(String packageName) {
        try {
            // Flag 0 asks for no extra package details; only whether the lookup throws matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Copies the file into the folder under its own name, replacing any file already there.
     */
    public void saveFileToLocal(Context context, String file, String folder) throws IOException {
        File source = new File(file);
        File destinationFolder = new File(folder);
        // This creates any missing parent folders. If that fails, opening the output stream throws
        // instead.
        destinationFolder.mkdirs();
        File destination = new File(destinationFolder, source.getName());

        // Try-with-resources closes both streams even when the copy throws.
        try (InputStream in = new FileInputStream(source);
             OutputStream out = new FileOutputStream(destination)) {
            byte[] buffer = new byte[8192];
            int length;
            // Read returns -1 at end of file, so copying stops there, 8 KB at a time.
            while ((length = in.read(buffer)) > 0)
                out.write(buffer, 0, length);
        }

        // The toast is shown only after the copy completed without an exception.
        makeToast("Saved to " + folder);
    }

    public void deleteFile(Context context, String path) {
        new File(path).delete();
    }

    /**
     * Nothing opens a progress dialog at present, so this only acts if one is ever shown.
     */
    public void cancelProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }
}
