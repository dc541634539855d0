/*
 * Command that removes its element: execute deletes it directly through the sync wrapper, while
 * executeGruppo passes the element and batch state to the wrapper's group delete.
 */
package com.ixrorex.ixrorex.sync;

import com.ixrorex.ixrorex.db.SyncWrapper;
import com.ixrorex.ixrorex.model.CosmoElement;

public class DeleteCommand extends Command
{
	public DeleteCommand(CosmoElement element)
	{
		super(element);
	}

	//FA UNA DELETE DIRETTA SU DB
	@Override
	public boolean execute(SyncWrapper wrapper)
	{
		wrapper.deleteElementSync(element);
		// Always reports success, since nothing from the delete call is checked.
		return true;
	}

	
	@Override
	public CosmoElement executeGruppo(SyncWrapper wrapper, boolean arrivonTutti, Integer arrivato, int strCont, CosmoElement[] lista)
	{
		return wrapper.deleteElementGruppo(element, arrivonTutti, arrivato, strCont, lista);
	}


}
