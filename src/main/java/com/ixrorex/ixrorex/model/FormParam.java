/*
 * Eight constants naming form inputs, from nome through codice_fornitore.
 */
package com.ixrorex.ixrorex.model;

public enum FormParam {
    nome,cognome,email,telefono,indirizzo,richiesta,codice,codice_fornitore
}
