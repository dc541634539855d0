package com.ixrorex.ixrorex.view;

/**
 * Interfaccia che possono implementare gli activity a cui la SyncActivity deve notificare un evento
 */

public interface SyncDelegate {
    /**
     * Metodo che notifica il ritorno dalla sync
     */
    void backFromSync();


}
