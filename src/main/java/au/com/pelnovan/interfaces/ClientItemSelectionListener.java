/*
 * Single callback passing the ClientItem the consultant picked from the list.
 */
package au.com.pelnovan.interfaces;

import au.com.pelnovan.listitem.ClientItem;

/**
 * A consultant picked a client from the list.
 */
public interface ClientItemSelectionListener {
    void onSelectedClient(ClientItem item);
}
