package br.com.evtatro.evtatro.util;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Exibe um alerta simples com título, mensagem e botão OK.
 */
public class AlertDialogManager {

    public void showAlertDialog(Context context, String title, String message, Boolean status) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }
}
