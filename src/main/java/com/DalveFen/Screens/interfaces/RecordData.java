package com.DalveFen.Screens.interfaces;

/** A record of a vehicle that can be synced or emailed (fill-up, service, note, ...). */
public interface RecordData {
}
