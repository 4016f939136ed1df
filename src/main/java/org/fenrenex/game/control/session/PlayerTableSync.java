/*
 * Base class that copies the player table of a session's model into a subclass. It reports every
 * current seat once through onPlayerChanged, then again for each change the table reports. The
 * table subscription lasts until dispose.
 */
package org.fenrenex.game.control.session;

import observers.CancelGroup;
import org.fenrenex.game.PlayerInfo;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.option.PlayerOptions;
import org.fenrenex.game.table.PlayerTableListener;
import org.fenrenex.game.table.TableModel;

/**
 * Utility class to sync player data managed by the player table.
 */
public abstract class PlayerTableSync
{
    private final CancelGroup subscriptions = new CancelGroup();
    
    public PlayerTableSync(GameSession session)
    {
        // Runs from the superclass constructor, so a subclass's onPlayerChanged is called before
        // that subclass's own fields are initialized.
        syncPlayers(session);
    }

    private PlayerTableListener createTableListener()
    {
        return new PlayerTableListener()
        {                
            @Override            
            public void playerChanged(PlayerInfo playerData, int index, PlayerOptions playerType)
            {
                // The player options argument is dropped; subclasses get only the index and the
                // player info.
                onPlayerChanged(index, playerData);
            }
            
        };
    }

    private void syncPlayers(GameSession session)
    {
        GameModel<?, ?, ?> model = session.getModel();
        TableModel tm = model.getPublicModel().getTableModel();

        int pc = model.getPlayerCount();
        
        // With a player count of zero no initial callbacks happen, but the table listener is still
        // registered.
        for (int i = 0; i < pc; i++)
        {
            PlayerInfo pd = tm.getPlayerInfo(i);
            onPlayerChanged(i, pd);
        }
                    
        PlayerTableListener pl = createTableListener();
        subscriptions.add(tm.registerListener(pl));
    }

    public void dispose() 
    {
        subscriptions.cancelAll();
    }
    
    protected abstract void onPlayerChanged(int i, PlayerInfo pd);
}
