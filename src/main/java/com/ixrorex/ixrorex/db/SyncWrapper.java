/*
 * Declares what a sync process calls to apply remote data locally. It has batch insert, update and
 * delete over a slice of an element array, plus single-element versions.
 */
package com.ixrorex.ixrorex.db;

import com.ixrorex.ixrorex.model.CosmoElement;

/**
 * Provides the functions needed to run the database synchronization;
 * implemented by OSDBWrapper
 */
public interface SyncWrapper {

	/**
	 * In OSDBWrapper, arrivato is the first index handled and strCont the excluded end bound.
	 */
	public CosmoElement insertElementGruppo(CosmoElement oggSincr,
			boolean arrivonTutti, Integer arrivato, int strCont,
			CosmoElement[] lista);

	public CosmoElement updateElementGruppo(CosmoElement oggSincr,
			boolean arrivonTutti, Integer arrivato, int strCont,
			CosmoElement[] lista);

	public CosmoElement deleteElementGruppo(CosmoElement oggSincr,
			boolean arrivonTutti, Integer arrivato, int strCont,
			CosmoElement[] lista);

	public boolean insertElementSync(CosmoElement element);

	public boolean updateElementSync(CosmoElement element);

	public boolean deleteElementSync(CosmoElement element);
}
