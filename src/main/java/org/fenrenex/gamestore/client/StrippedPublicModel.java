/*
 * Public model that holds one arbitrary data object, which setData replaces under the instance
 * lock.
 */
package org.fenrenex.gamestore.client;

import org.fenrenex.game.model.PublicModelImpl;

public class StrippedPublicModel extends PublicModelImpl
{
    private static final long serialVersionUID = 3648395311642425698L;

    private Object data;

    public synchronized void setData(Object data)
    {
        this.data = data;
    }

}
