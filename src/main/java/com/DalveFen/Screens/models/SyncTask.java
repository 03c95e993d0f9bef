package com.DalveFen.Screens.models;

import com.DalveFen.Screens.enums.RecordType;
import com.DalveFen.Screens.interfaces.RecordData;

import java.util.Map;

/**
 * The Class SyncTask is used as a model for syncing data into server.
 */

public class SyncTask {

	/** The local id. */
	private long localId;
	
	/** The cloud id. */
	private long cloudId;

	/** The body params. */
	private Map<String,String> bodyParams;
	
	/** The RecordType. */
	private RecordType recordType;
	
	private RecordData recordData;

	/**
	 * instantiate SyncTask
	 */
	public SyncTask(long localId, long cloudId, RecordData recordData, Map<String, String> bodyParams, RecordType recordType) {
		// Fields are stored as passed; bodyParams keeps the caller's map, so later edits to that
		// map change this task's params too.
		super();
		this.localId = localId;
		this.cloudId = cloudId;
		this.recordData = recordData;
		this.bodyParams = bodyParams;
		this.recordType = recordType;
	}

	/**
	 * Access method for the localId property.
	 *
	 * @return   the current value of the localId property
	 */
    public long getLocalId() {
		return this.localId;
	}

	/**
	 * Sets the value of the localId property.
	 *
	 * @param localId sets the localId property to the specify value.
	 */
	public void setLocalId(long localId) {
		this.localId = localId;
	}

	/**
	 * Access method for the cloudId property.
	 *
	 * @return   the current value of the cloudId property
	 */
    public long getCloudId() {
		return this.cloudId;
	}

	/**
	 * Sets the value of the cloudId property.
	 *
	 * @param cloudId sets the cloudId property to the specify value.
	 */
	public void setCloudId(long cloudId) {
		this.cloudId = cloudId;
	}

	/**
	 * Access method for the bodyParams property.
	 *
	 * @return   the current value of the bodyParams property
	 */
    public Map<String, String> getBodyParams() {
		// Returns the stored map itself, not a copy, so changes made through it alter this task.
		return this.bodyParams;
	}

	/**
	 * Sets the value of the bodyParams property.
	 *
	 * @param bodyParams sets the bodyParams property to the specify value.
	 */
	public void setBodyParams(Map<String, String> bodyParams) {
		this.bodyParams = bodyParams;
	}

	/**
	 * Access method for the recordType property.
	 *
	 * @return   the current value of the recordType property
	 */
    public RecordType getRecordType() {
		return this.recordType;
	}

	/**
	 * Sets the value of the recordType property.
	 *
	 * @param recordType sets the recordType property to the specify value.
	 */
	public void setRecordType(RecordType recordType) {
		this.recordType = recordType;
	}

	public RecordData getRecordData() {
		return recordData;
	}

	public void setRecordData(RecordData recordData) {
		this.recordData = recordData;
	}
}
