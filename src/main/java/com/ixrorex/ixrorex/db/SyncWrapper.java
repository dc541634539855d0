package com.ixrorex.ixrorex.db;

import com.ixrorex.ixrorex.model.CosmoElement;

/**
 * Provides the functions needed to run the database synchronization;
 * implemented by OSDBWrapper
 */
public interface SyncWrapper {

	/**
	 * Batch methods handle array entries from the Integer index up to but excluding the int bound,
	 * and write only when the boolean flag is true.
	 */
	public CosmoElement insertElementGruppo(CosmoElement str,
			boolean ultim_elem_arrivato, Integer strCont, int size,
			CosmoElement[] array);

	public CosmoElement updateElementGruppo(CosmoElement str,
			boolean ultim_elem_arrivato, Integer strCont, int size,
			CosmoElement[] array);

	public CosmoElement deleteElementGruppo(CosmoElement str,
			boolean ultim_elem_arrivato, Integer strCont, int size,
			CosmoElement[] array);

	public boolean insertElementSync(CosmoElement element);

	public boolean updateElementSync(CosmoElement element);

	public boolean deleteElementSync(CosmoElement element);
}
