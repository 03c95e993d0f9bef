/*
 * Defines the local SQLite schema and the content-provider addresses for a vehicle-centred app,
 * entirely as compile-time string and Uri constants. Each nested class covers one table. It gives
 * a content URI under one shared authority, directory and item MIME types, column names,
 * ready-made ORDER BY clauses, and CREATE TABLE and DROP TABLE statements. Column names used by
 * many tables are declared once in a private interface that every nested class implements, so a
 * shared column has one spelling across those tables. Nothing here opens a database or runs SQL;
 * the strings act only where other code executes them or passes them to queries.
 */
package com.DalveFen.Screens.providers;

import android.content.ContentResolver;
import android.net.Uri;

/**
 * Declared final and holds only static members and nested classes, so instances carry no state.
 */
public final class DataContract {

    /**
     * Empty public constructor; an instance offers nothing that the static members do not already
     * give.
     */
    public DataContract() {
    }

    public static final String AUTHORITY = "com.DalveFen.Screens.providers";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    /**
     * Column names shared by the nested contracts, which inherit them by implementing this
     * interface and use them by simple name in their SQL strings. ID is the framework's _id name,
     * the row-key column that Android cursor adapters look for. No table uses every column here. A
     * nested class that redeclares one of these names hides the inherited constant; each
     * redeclaration shown keeps the same string, so the column spelling does not change.
     */
    private interface BaseColumns {
        //Database Keys
        public static final String ID = android.provider.BaseColumns._ID;
        /**
         * INTEGER in every table that declares it. Unlike Vehicle.VEHICLE_ID or Folder.FOLDER_ID
         * it has no UNIQUE constraint in any table, so one value may appear in several rows of the
         * same table.
         */
        public static final String CLOUD_ID = "cloud_id";
        /**
         * Ready ORDER BY clause, largest cloud_id first. SQLite treats NULL as smaller than any
         * number, so in this DESC order rows with no cloud_id come after all numbered rows.
         */
        public static final String SORT_CLOUD_ID_DESC = "cloud_id DESC";
        public static final String USER_ID = "user_id";
        /**
         * Stored as TEXT, like ADDED_DATE and the other date columns, so comparing or sorting on
         * it works character by character. That matches time order only when every stored value
         * uses a fixed-width format that puts the largest unit first.
         */
        public static final String UPDATED_DATE = "updated_date";
        public static final String ADDED_DATE = "added_date";
        /**
         * Not every table declares this column: folder, inspection, images, meta_table, the
         * template tables and custom_field do not. SQLite rejects a query that names a column its
         * table lacks.
         */
        public static final String META_DATA = "meta_data";
        /**
         * TEXT in each table that has it. The inspection table is the only one that indexes it,
         * through Inspection.CREATE_INDEX_FILE_STATUS.
         */
        public static final String FILE_STATUS = "file_status";
        /**
         * INTEGER, unlike the TEXT date columns, so it sorts numerically. It is the only
         * bookkeeping column that meta_table and custom_field keep.
         */
        public static final String LAST_UPDATED_TIME = "last_updated_time";
        /**
         * INTEGER with no default, so a row inserted without it holds NULL rather than 0. In SQL,
         * NULL + 1 is still NULL, so an in-place increment needs a COALESCE or an explicit
         * starting value.
         */
        public static final String SYNC_ATTEMPT_COUNT = "sync_attempt_count";
        /**
         * Only the vehicle table declares this column, as TEXT. Vehicle redeclares the constant
         * with the same string.
         */
        public static final String LAST_ODOMETER_UPDATE = "last_ododmeter_update";

        //KeyValue
        public static final String TITLE = "title";
        /**
         * A TEXT column in the record tables. GloveBox also sorts on it, and it is distinct from
         * the "notes" path segment of Note.CONTENT_URI, which happens to be the same word.
         */
        public static final String NOTES = "notes";
        /**
         * Holds a single TEXT value per row in each table that declares it. The inspection table
         * keeps a second, separate form_attachments column.
         */
        public static final String ATTACHMENTS = "attachments";
        /**
         * One TEXT value per record row. It is a different thing from the custom_field table,
         * although CustomField.CONTENT_URI uses the same word as its path segment.
         */
        public static final String CUSTOM_FIELDS = "custom_fields";
        /**
         * INTEGER UNIQUE in the vehicle table but a plain INTEGER in every table that refers to a
         * vehicle. No table declares a FOREIGN KEY, so SQLite neither rejects a child row whose
         * vehicle_id has no vehicle row nor removes child rows when a vehicle row is deleted.
         */
        public static final String VEHICLE_ID = "vehicle_id";
        public static final String OWNER_USER_ID = "owner_user_id";
        /**
         * REAL, so fractional readings are kept and sorting is numeric. For example, 999.5 sorts
         * before 1000, whereas TEXT storage would put "1000" first because '1' < '9'.
         */
        public static final String ODOMETER = "odometer";
        /**
         * REAL, a binary floating-point type. Money values such as 0.1 are stored approximately,
         * so an exact equality test on a sum of costs can fail.
         */
        public static final String TOTAL_COST = "total_cost";
    }

    /**
     * Contract for the vehicle table. Every other table that names a vehicle_id points at rows of
     * this table. Next to its descriptive columns, each row carries its own unit settings,
     * statistic columns and badge counts.
     */
    public static final class Vehicle implements BaseColumns {
        public Vehicle() {
        }

        /**
         * Works out to "vnd.android.cursor.dir/vehicle" for a set of rows. CONTENT_ITEM_TYPE below
         * gives "vnd.android.cursor.item/vehicle" for a single row, the two forms that
         * ContentProvider.getType distinguishes.
         */
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vehicle";
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vehicle";
        /**
         * The path segment is the plural "vehicles", while TABLE_NAME and the MIME subtype are the
         * singular "vehicle", so going from a URI to a table needs an explicit mapping rather than
         * a string copy.
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(DataContract.CONTENT_URI, "vehicles");

        //Database Keys Specific for vehicle
        public static final String NICK_NAME = "nick_name";
        /**
         * Target of SORT_ORDER_NAME_ASC and SORT_ORDER_NAME_DESC, kept separate from nick_name,
         * which no clause here sorts on.
         */
        public static final String DISPLAY_NAME = "display_name";
        public static final String TYPE = "type";
        /**
         * INTEGER, so the year sort clauses order numerically rather than by string.
         */
        public static final String YEAR = "year";
        public static final String MAKE = "make";
        public static final String MODEL = "model";
        public static final String TRIM = "trim";
        /**
         * REAL, like odometer; the schema sets no range, so zero and negative values are accepted
         * as stored.
         */
        public static final String YEARLY_MILEAGE = "yearly_mileage";
        public static final String NUMBER_PLATE = "number_plate";
        public static final String VIN = "vin";
        public static final String TRANSFER_STATUS_VALUE = "transfer_status_value";
        /**
         * Redeclares the inherited ATTACHMENTS with the same string and hides it inside Vehicle.
         * CUSTOM_FIELDS, ODOMETER and LAST_ODOMETER_UPDATE below do the same, so either spelling
         * resolves to the same column name.
         */
        public static final String ATTACHMENTS = "attachments";
        /**
         * Mixed-case name. SQLite matches column names without regard to case, so "assignedto" in
         * raw SQL reaches the same column, but the constant keeps the spelling uniform.
         */
        public static final String ASSIGNED_TO = "assignedTo";
        public static final String CUSTOM_FIELDS = "custom_fields";
        public static final String CUSTOM_SECTION = "CustomSection";
        public static final String VEHICLE_STATUS = "vehicle_status";
        /**
         * The unit columns are TEXT values stored on each vehicle row, so distance, fuel and cost
         * figures in two different vehicles' records need not share a unit.
         */
        public static final String DISTANCE_UNIT = "distance_unit";
        public static final String FUEL_UNIT = "fuel_unit";
        public static final String FUEL_ECONOMY_UNIT = "fuel_economy_unit";
        public static final String CURRENCY_UNIT = "currency_unit";
        public static final String VINLI_ID = "vinli_id";
        public static final String VINLI_VEHICLE_NAME = "vinli_vehicle_name";
        public static final String OWNERSHIP = "ownership";
        public static final String INSPECTION = "inspection";

        //statistics item
        public static final String TOTAL_DOCUMENTS = "total_documents";
        /**
         * The statistic columns live in the vehicle row itself. This schema declares no triggers,
         * so they change only when code writes them, not when fill_up or glove_box rows change.
         */
        public static final String TOTAL_IMAGES = "total_images";
        public static final String FUEL_ECONOMY = "fuel_economy";
        public static final String TOTAL_SPEND_ON_FUEL = "total_spend_on_fuel";

        //Sorting
        public static final String SORT_ORDER_TITLE_ASC = "title ASC";
        public static final String SORT_ORDER_TITLE_DESC = "title DESC";
        public static final String SORT_ORDER_COST_ASC = "total_cost ASC";
        public static final String SORT_ORDER_COST_DESC = "total_cost DESC";
        public static final String SORT_ORDER_YEAR_ASC = "year ASC";
        public static final String SORT_ORDER_YEAR_DESC = "year DESC";
        public static final String SORT_ORDER_TYPE_ASC = "type ASC";
        public static final String SORT_ORDER_TYPE_DESC = "type DESC";
        /**
         * Sorts added_date as TEXT, which follows time order only for the fixed-width,
         * largest-unit-first formats described for UPDATED_DATE.
         */
        public static final String SORT_ORDER_ADDED_DATE_ASC = "added_date ASC";
        public static final String SORT_ORDER_ADDED_DATE_DESC = "added_date DESC";
        /**
         * Vehicle clauses add no COLLATE NOCASE, so text sorts use SQLite's default BINARY
         * collation. For example, "Zephyr" sorts before "astra" because uppercase letters have
         * lower codes.
         */
        public static final String SORT_ORDER_NAME_ASC = "display_name ASC";
        public static final String SORT_ORDER_NAME_DESC = "display_name DESC";
        public static final String SORT_ORDER_MAKE_ASC = "make ASC";
        public static final String SORT_ORDER_MAKE_DESC = "make DESC";
        public static final String SORT_ORDER_MODEL_ASC = "model ASC";
        /**
         * The badge columns are INTEGER, so these clauses sort numerically, and rows with a NULL
         * badge come first in ASC and last in DESC.
         */
        public static final String SORT_ORDER_REMINDER_BADGE_ASC = "reminder_badge ASC";
        public static final String SORT_ORDER_REMINDER_BADGE_DESC = "reminder_badge DESC";
        public static final String SORT_ORDER_WORK_ORDER_BADGE_ASC = "work_order_badge ASC";
        public static final String SORT_ORDER_WORK_ORDER_BADGE_DESC = "work_order_badge DESC";
        public static final String SORT_ORDER_ODOMETER_ASC = "odometer ASC";
        public static final String SORT_ORDER_ODOMETER_DESC = "odometer DESC";
        /**
         * Despite the name, this sorts by vehicle_id, largest first, because the vehicle table
         * declares no cloud_id column of its own.
         */
        public static final String SORT_ORDER_CLOUD_DESC = "vehicle_id DESC";
        public static final String SORT_ORDER_MODEL_DESC = "model DESC";

        public static final String ODOMETER = "odometer";
        public static final String LAST_ODOMETER_UPDATE = "last_ododmeter_update";

        //Schedule badge
        public static final String REMINDER_BADGE = "reminder_badge";
        /**
         * Stored as INTEGER like the other two badges, but no sort clause here uses
         * schedule_badge.
         */
        public static final String SCHEDULE_BADGE = "schedule_badge";
        public static final String WORK_ORDER_BADGE = "work_order_badge";

        public static final String TABLE_NAME = "vehicle";
        /**
         * The IF NOT EXISTS clause makes this statement do nothing when a vehicle table already
         * exists. A column added to this string therefore never reaches an existing database
         * unless separate ALTER TABLE or drop-and-recreate code runs. The _id column is INTEGER
         * PRIMARY KEY, SQLite's rowid alias, so an insert that leaves it out gets a new value.
         * Because vehicle_id is UNIQUE, a second row with the same non-null vehicle_id fails with
         * a constraint error, while any number of NULL vehicle_ids are allowed.
         */
        public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
                + TABLE_NAME
                + "("
                + BaseColumns.ID + " INTEGER PRIMARY KEY  NOT NULL UNIQUE,"
                + Vehicle.VEHICLE_ID + " INTEGER UNIQUE,"
                + Vehicle.OWNER_USER_ID + " INTEGER,"
                + Vehicle.USER_ID + " INTEGER,"
                + Vehicle.NICK_NAME + " TEXT,"
                + Vehicle.DISPLAY_NAME + " TEXT,"
                + Vehicle.TYPE + " TEXT,"
                + Vehicle.YEAR + " INTEGER,"
                + Vehicle.MAKE + " TEXT,"
                + Vehicle.MODEL + " TEXT,"
                + Vehicle.TRIM + " TEXT,"
                + Vehicle.ODOMETER + " REAL,"
                + Vehicle.YEARLY_MILEAGE + " REAL,"
                + Vehicle.NUMBER_PLATE + " TEXT,"
                + Vehicle.VIN + " TEXT,"
                + Vehicle.TRANSFER_STATUS_VALUE + " TEXT,"
                + Vehicle.ATTACHMENTS + " TEXT,"
                + Vehicle.ASSIGNED_TO + " TEXT,"
                + Vehicle.CUSTOM_FIELDS + " TEXT,"
                + Vehicle.CUSTOM_SECTION + " TEXT,"
                + Vehicle.VEHICLE_STATUS + " TEXT,"
                + Vehicle.DISTANCE_UNIT + " TEXT,"
                + Vehicle.FUEL_UNIT + " TEXT,"
                + Vehicle.FUEL_ECONOMY_UNIT + " TEXT,"
                + Vehicle.CURRENCY_UNIT + " TEXT,"
                + Vehicle.VINLI_ID + " TEXT,"
                + Vehicle.VINLI_VEHICLE_NAME + " TEXT,"
                + Vehicle.OWNERSHIP + " TEXT,"
                + Vehicle.INSPECTION + " TEXT,"
                + Vehicle.TOTAL_DOCUMENTS + " INTEGER,"
                + Vehicle.TOTAL_IMAGES + " INTEGER,"
                + Vehicle.FUEL_ECONOMY + " REAL,"
                + Vehicle.TOTAL_SPEND_ON_FUEL + " REAL,"
                + Vehicle.REMINDER_BADGE + " INTEGER,"
                + Vehicle.SCHEDULE_BADGE + " INTEGER,"
                + Vehicle.WORK_ORDER_BADGE + " INTEGER,"
                + Vehicle.ADDED_DATE + " TEXT,"
                + Vehicle.UPDATED_DATE + " TEXT,"
                + Vehicle.META_DATA + " TEXT,"
                + Vehicle.FILE_STATUS + " TEXT,"
                + Vehicle.LAST_UPDATED_TIME + " INTEGER,"
                + Vehicle.LAST_ODOMETER_UPDATE + " TEXT,"
                + Vehicle.SYNC_ATTEMPT_COUNT + " INTEGER "
                + ")";

        /**
         * The IF EXISTS clause lets this succeed on a database that lacks the table. Dropping
         * removes every vehicle row but none of the rows in other tables that carry its
         * vehicle_id.
         */
        public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
    }

    /**
     * Contract for folder rows. Each row holds a name, an optional parent folder and a vehicle_ids
     * TEXT value; the row itself is keyed by a UNIQUE folder_id.
     */
    public static final class Folder implements BaseColumns {
        public Folder() {
        }

        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/folder";
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/folder";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(DataContract.CONTENT_URI, "folders");

        /**
         * Plain INTEGER with no foreign key, so SQLite checks neither that the parent folder
         * exists nor that parents form no cycle; any nesting rules live outside this schema.
         */
        public static final String PARENT_FOLDER_ID = "parent_folder_id";
        /**
         * The string is "folder_id". CustomField.FOLDER_ID is "folderId", a different column name,
         * so a join between the two tables must use each class's own constant.
         */
        public static final String FOLDER_ID = "folder_id";
        public static final String FOLDER_NAME = "folder_name";
        /**
         * A single TEXT value per folder row. The schema keeps no row per folder–vehicle pair, so
         * SQL cannot index or join on the individual ids inside it.
         */
        public static final String VEHICLE_IDS = "vehicle_ids";


        //Sorting
        public static final String SORT_ORDER_FOLDER_NAME_ASC = "folder_name ASC";
        /**
         * No COLLATE NOCASE here, so folder names sort by BINARY collation and uppercase names
         * come before lowercase ones.
         */
        public static final String SORT_ORDER_FOLDER_NAME_DESC = "folder_name DESC";

        public static final String TABLE_NAME = "folder";
        /**
         * folder_id is UNIQUE, so re-inserting a folder with the same non-null folder_id fails
         * unless the insert uses a replace or ignore conflict rule. The table has no META_DATA,
         * ATTACHMENTS or OWNER_USER_ID column.
         */
        public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
                + TABLE_NAME
                + "("
                + BaseColumns.ID + " INTEGER PRIMARY KEY NOT NULL UNIQUE,"
                + Folder.FOLDER_ID + " INTEGER UNIQUE,"
                + Folder.USER_ID + " INTEGER,"
                + Folder.PARENT_FOLDER_ID + " INTEGER,"
                + Folder.FOLDER_NAME + " TEXT,"
                + Folder.VEHICLE_IDS + " TEXT,"
                + Folder.ADDED_DATE + " TEXT,"
                + Folder.UPDATED_DATE + " TEXT,"
                + Folder.FILE_STATUS + " TEXT,"
                + Folder.LAST_UPDATED_TIME + " INTEGER,"
                + Folder.SYNC_ATTEMPT_COUNT + " INTEGER "
                + ")";

        /**
         * Removes the folder table together with every row in it, and succeeds even when the table
         * is already absent.
         */
        public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
    }

    /**
     * Contract for fill-up records. Each row belongs to one vehicle through the inherited
     * vehicle_id and stores odometer, volume, rate, cost and economy figures as REAL values.
     */
    public static final class FillUp implements BaseColumns {
        public FillUp() {
        }

        /**
         * Works out to "vnd.android.cursor.item/fillUp". Its subtype is camel-case, while
         * TABLE_NAME is "fill_up" and the URI path is "fillUps".
         */
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/fillUp";
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/fillUp";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(DataContract.CONTENT_URI,
                "fillUps");

        //KeyValue
        public static final String LAST_ODOMETER = "last_odometer";
        /**
         * Like RATE and TRIP, VOLUME is REAL. The schema stores each of these figures as given and
         * links none of them to the others; for example, total_cost is not computed from volume ×
         * rate.
         */
        public static final String VOLUME = "volume";
        public static final String RATE = "rate";
        /**
         * TRIP and ECONOMY are plain stored REAL columns. SQLite derives nothing from odometer or
         * last_odometer here, so whatever writes a row must supply them.
         */
        public static final String TRIP = "trip";
        /**
         * Stored as free TEXT; the schema puts no CHECK on which values are allowed.
         */
        public static final String FILL_UP_TYPE = "fill_up_type";
        public static final String FILL_UP_DATE = "fill_up_date";
        public static final String ADVANCE_DETAIL = "advance_detail";
        public static final String ECONOMY = "economy";

        //Sorting
        public static final String SORT_ORDER_DATE_ASC = FILL_UP_DATE + " ASC";
        /**
         * Latest first only if fill_up_date strings sort lexicographically in time order, since
         * the column is TEXT.
         */
        public static final String SORT_ORDER_DATE_DESC = FILL_UP_DATE + " DESC";
        public static final String SORT_ORDER_ODOMETER_ASC = ODOMETER + " ASC";
        public static final String SORT_ORDER_ODOMETER_DESC = ODOMETER + " DESC";
        /**
         * Built from the inherited CLOUD_ID, so it reads "cloud_id DESC". The fill_up table does
         * declare cloud_id, unlike vehicle.
         */
        public static final String SORT_ORDER_CLOUD_DESC = CLOUD_ID + " DESC";
        public static final String SORT_ORDER_COST_ASC = TOTAL_COST + " ASC";
        public static final String SORT_ORDER_COST_DESC = TOTAL_COST + " DESC";
        /**
         * COLLATE NOCASE folds only ASCII A–Z, so "apple" sorts before "Banana", while accented
         * letters still compare by their raw code.
         */
        public static final String SORT_ORDER_TITLE_ASC = "title COLLATE NOCASE ASC";
        public static final String SORT_ORDER_TITLE_DESC = "title COLLATE NOCASE DESC";

        public static final String TABLE_NAME = "fill_up";
        /**
         * Unlike vehicle, cloud_id carries no UNIQUE here, so the table itself does not stop
         * duplicate fill-ups for the same cloud record.
         */
        public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
                + TABLE_NAME
                + "("
                + BaseColumns.ID + " INTEGER PRIMARY KEY  NOT NULL UNIQUE,"
                + BaseColumns.CLOUD_ID + " INTEGER,"
                + BaseColumns.VEHICLE_ID + " INTEGER,"
                + BaseColumns.OWNER_USER_ID + " INTEGER,"
                + BaseColumns.USER_ID + " INTEGER,"
                + BaseColumns.TITLE + " TEXT,"
                + BaseColumns.ODOMETER + " REAL,"
                + FillUp.LAST_ODOMETER + " REAL,"
                + FillUp.VOLUME + " REAL,"
                + FillUp.RATE + " REAL,"
                + BaseColumns.TOTAL_COST + " REAL,"
                + FillUp.TRIP + " REAL,"
                + FillUp.ECONOMY + " REAL,"
                + FillUp.FILL_UP_TYPE + " TEXT,"
                + FillUp.ADVANCE_DETAIL + " TEXT,"
                + BaseColumns.ATTACHMENTS + " TEXT,"
                + BaseColumns.CUSTOM_FIELDS + " TEXT,"
                + BaseColumns.NOTES + " TEXT,"
                + FillUp.FILL_UP_DATE + " TEXT,"
                + BaseColumns.ADDED_DATE + " TEXT,"
                + BaseColumns.UPDATED_DATE + " TEXT,"
                + BaseColumns.META_DATA + " TEXT,"
                + BaseColumns.FILE_STATUS + " TEXT,"
                + BaseColumns.LAST_UPDATED_TIME + " INTEGER,"
                + BaseColumns.SYNC_ATTEMPT_COUNT + " INTEGER "
                + ")";

        /**
         * Drops only fill_up. The vehicle rows it referred to stay, since nothing links the tables
         * at the SQL level.
         */
        public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
    }

    /**
     * Contract for service records. Next to the shared columns, each row keeps separate REAL cost
     * parts, a shop name, lists of performed services and inventory parts, and links to a work
     * order.
     */
    public static final class Service implements BaseColumns {
        public Service() {
        }

        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/service";
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/service";
        /**
         * The URI path is "services", while the table and MIME subtype are both "service".
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(DataContract.CONTENT_URI,
                "services");

        //KeyValue
        public static final String PARTS_COST = "parts_cost";
        public static final String SHOP = "shop";
        /**
         * The column string is "service_up_date", not a lowercased copy of the constant name, so
         * raw SQL must use the constant or this exact string.
         */
        public static final String SERVICE_DATE = "service_up_date";
        /**
         * LABOR_COST, PARTS_COST, TAX_COST and OTHER_COST are separate REAL columns. The schema
         * does not require total_cost to equal their sum; for parts 40.0, labor 60.0, tax 8.0 and
         * other 0, the table accepts any total_cost value.
         */
        public static final String LABOR_COST = "labor_cost";
        public static final String TAX_COST = "tax_cost";
        public static final String OTHER_COST = "other_cost";
        /**
         * Same string as WorkOrder.SERVICE_PERFORMED_LIST, stored as one TEXT value per row in
         * both tables.
         */
        public static final String SERVICE_PERFORMED_LIST = "service_performed_list";
        public static final String INVENTORY_PARTS = "inventory_parts";
        /**
         * TEXT in both this table and workOrder, even though its name ends in an id.
         */
        public static final String COST_INFO_ID = "cost_info_id";
        /**
         * INTEGER here, while the matching WorkOrder.LINKED_SERVICE_ID is TEXT, so each side of a
         * service–work-order link has its own storage type.
         */
        public static final String Linked_Work_Order_Id = "linked_work_order_id";
        public static final String WORK_ORDER_ID = "work_order_id";
        /**
         * Its string is "work_order_no", but WorkOrder.WORK_ORDER_NUMBER is "work_order_number";
         * both are INTEGER, so each table's constant must be used with that table.
         */
        public static final String WORK_ORDER_NUMBER = "work_order_no";



        //Sorting
        public static final String TITLE_ASC = "title COLLATE NOCASE ASC";
        /**
         * These clauses drop the SORT_ORDER_ prefix that the other contracts use, but they are
         * used the same way, as ORDER BY text.
         */
        public static final String TITLE_DESC = "title COLLATE NOCASE DESC";
        public static final String DATE_ASC = SERVICE_DATE + " ASC";
        public static final String DATE_DESC = SERVICE_DATE + " DESC";
        public static final String ODOMETER_ASC = ODOMETER + " ASC";
        public static final String ODOMETER_DESC = ODOMETER + " DESC";
        public static final String CLOUD_ID_DESC = CLOUD_ID + " DESC";
        public static final String TOTAL_COST_ASC = TOTAL_COST + " ASC";
        public static final String TOTAL_COST_DESC = TOTAL_COST + " DESC";
        /**
         * SHOP_ASC and SHOP_DESC sort with BINARY collation, so shop names differing only in case
         * are not grouped together.
         */
        public static final String SHOP_ASC = SHOP + " ASC";
        public static final String SHOP_DESC = SHOP + " DESC";

        public static final String TABLE_NAME = "service";
        /**
         * OTHER_COST and SERVICE_PERFORMED_LIST appear without the class prefix; inside Service
         * they resolve to the same constants. work_order_id and linked_work_order_id are two
         * separate INTEGER columns.
         */
        public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
                + TABLE_NAME
                + "("
                + BaseColumns.ID + " INTEGER PRIMARY KEY  NOT NULL UNIQUE,"
                + Service.CLOUD_ID + " INTEGER,"
                + Service.VEHICLE_ID + " INTEGER,"
                + Service.OWNER_USER_ID + " INTEGER,"
                + Service.USER_ID + " INTEGER,"
                + Service.Linked_Work_Order_Id +" INTEGER,"
                + Service.TITLE + " TEXT,"
                + Service.ODOMETER + " REAL,"
                + Service.SHOP + " TEXT,"
                + Service.PARTS_COST + " REAL,"
                + Service.LABOR_COST + " REAL,"
                + Service.TOTAL_COST + " REAL,"
                + Service.TAX_COST + " REAL,"
                + OTHER_COST + " REAL,"
                + SERVICE_PERFORMED_LIST + " TEXT,"
                + Service.ATTACHMENTS + " TEXT,"
                + Service.CUSTOM_FIELDS + " TEXT,"
                + Service.INVENTORY_PARTS +" TEXT,"
                + Service.COST_INFO_ID + " TEXT,"
                + Service.WORK_ORDER_ID + " INTEGER,"
                + Service.WORK_ORDER_NUMBER +" INTEGER,"
                + Service.NOTES + " TEXT,"
                + Service.SERVICE_DATE + " TEXT,"
                + Service.ADDED_DATE + " TEXT,"
                + Service.UPDATED_DATE + " TEXT,"
                + Service.META_DATA + " TEXT,"
                + Service.FILE_STATUS + " TEXT,"
                + Service.LAST_UPDATED_TIME + " INTEGER,"
                + Service.SYNC_ATTEMPT_COUNT + " INTEGER "
                + ")";

        /**
         * Removes the service table and its rows only.
         */
        public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
    }

    /**
     * Contract for glove-box document rows. Each row has a type, a document date and an expiry
     * date, all stored as TEXT and tied to a vehicle by vehicle_id.
     */
    public static final class GloveBox implements BaseColumns {
        public GloveBox() {
        }

        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/gloveBox";
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/gloveBox";
        /**
         * The URI path "gloveBoxes" differs from the table name "glove_box" and the MIME subtype
         * "gloveBox".
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(DataContract.CONTENT_URI,
                "gloveBoxes");

        //KeyValue
        public static final String GLOVE_BOX_TYPE = "glove_box_type";
        /**
         * DOCUMENT_DATE and EXPIRE_DATE are TEXT, and both sort as strings.
         */
        public static final String DOCUMENT_DATE = "document_date";
        public static final String EXPIRE_DATE = "expire_date";

        //Sorting
        public static final String SORT_ORDER_TITLE_ASC = "title COLLATE NOCASE ASC";
        public static final String SORT_ORDER_TITLE_DESC = "title COLLATE NOCASE DESC";

        public static final String SORT_ORDER_DATE_ASC = DOCUMENT_DATE + " ASC";
        public static final String SORT_ORDER_DATE_DESC = DOCUMENT_DATE + " DESC";

        public static final String SORT_ORDER_DATE_EXPIRE_ASC = EXPIRE_DATE + " ASC";
        /**
         * In ASC order, rows whose expire_date is NULL come before all dated rows; in DESC order
         * they come last.
         */
        public static final String SORT_ORDER_DATE_EXPIRE_DESC = EXPIRE_DATE + " DESC";

        public static final String SORT_ORDER_NOTE_ASC = NOTES + " ASC";
        /**
         * Sorts on the inherited notes TEXT column with BINARY collation, unlike the NOCASE title
         * clauses above.
         */
        public static final String SORT_ORDER_NOTE_DESC = NOTES + " DESC";

        public static final String TABLE_NAME = "glove_box";
        /**
         * Column set as in note, plus glove_box_type, document_date and expire_date. It has no
         * odometer or cost columns.
         */
        public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
                + TABLE_NAME
                + "("
                + BaseColumns.ID + " INTEGER PRIMARY KEY  NOT NULL UNIQUE,"
                + BaseColumns.CLOUD_ID + " INTEGER,"
                + BaseColumns.VEHICLE_ID + " INTEGER,"
                + BaseColumns.OWNER_USER_ID + " INTEGER,"
                + BaseColumns.USER_ID + " INTEGER,"
                + GloveBox.TITLE + " TEXT,"
                + GloveBox.GLOVE_BOX_TYPE + " TEXT,"
                + BaseColumns.ATTACHMENTS + " TEXT,"
                + BaseColumns.CUSTOM_FIELDS + " TEXT,"
                + BaseColumns.NOTES + " TEXT,"
                + GloveBox.DOCUMENT_DATE + " TEXT,"
                + GloveBox.EXPIRE_DATE + " TEXT,"
                + GloveBox.ADDED_DATE + " TEXT,"
                + BaseColumns.UPDATED_DATE + " TEXT,"
                + BaseColumns.META_DATA + " TEXT,"
                + BaseColumns.FILE_STATUS + " TEXT,"
                + BaseColumns.LAST_UPDATED_TIME + " INTEGER,"
                + BaseColumns.SYNC_ATTEMPT_COUNT + " INTEGER "
                + ")";

        /**
         * Removes glove_box with all its rows.
         */
        public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
    }

    /**
     * Contract for the note table.
     */
    public static final class Note implements BaseColumns {

        public Note() {
        }


        /**
         * Works out to "vnd.android.cursor.dir/note"; the URI path below is "notes" and the table
         * is "note".
         */
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/note";
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/note";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(DataContract.CONTENT_URI,
                "notes");

        //KeyValue
        public static final String NOTE_DATE = "note_date";

        /**
         * NOCASE title clauses: "apple" comes before "Banana" whatever the case.
         */
        public static final String SORT_ORDER_TITLE_ASC = "title COLLATE NOCASE ASC";
        public static final String SORT_ORDER_TITLE_DESC = "title COLLATE NOCASE DESC";
        /**
         * Sorts on note_date as TEXT, so time order holds only for lexicographically sortable
         * strings.
         */
        public static final String SORT_ORDER_NOTE_DATE_ASC = NOTE_DATE + " ASC";
        public static final String SORT_ORDER_NOTE_DATE_DESC = NOTE_DATE + " DESC";

        public static final String TABLE_NAME = "note";
        /**
         * A note row has both a title and the inherited notes TEXT column, alongside note_date.
         * vehicle_id is a plain INTEGER, as in the other record tables.
         */
        public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
                + TABLE_NAME
                + "("
                + BaseColumns.ID + " INTEGER PRIMARY KEY  NOT NULL UNIQUE,"
                + BaseColumns.CLOUD_ID + " INTEGER,"
                + BaseColumns.VEHICLE_ID + " INTEGER,"
                + BaseColumns.OWNER_USER_ID + " INTEGER,"
                + BaseColumns.USER_ID + " INTEGER,"
                + Note.TITLE + " TEXT,"
                + BaseColumns.ATTACHMENTS + " TEXT,"
                + BaseColumns.CUSTOM_FIELDS + " TEXT,"
                + BaseColumns.NOTES + " TEXT,"
                + Note.NOTE_DATE + " TEXT,"
                + Note.ADDED_DATE + " TEXT,"
                + Note.UPDATED_DATE + " TEXT,"
                + Note.META_DATA + " TEXT,"
                + Note.FILE_STATUS + " TEXT,"
                + Note.LAST_UPDATED_TIME + " INTEGER,"
                + Note.SYNC_ATTEMPT_COUNT + " INTEGER "
                + ")";

        /**
         * Removes the note table and its rows.
         */
        public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
    }

    /**
     * Contract for the general documents table.
     */
    public static final class GeneralDoc implements BaseColumns {

        /**
         * Same column layout as Note, with general_date in place of note_date.
         */
        public GeneralDoc() {
        }

        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/generalDoc";
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/generalDoc";
        /**
         * The URI path "generalDoces", the MIME subtype "generalDoc" and the table name
         * "fleet_docs" are three unrelated strings, so none can be derived from another.
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(DataContract.CONTENT_URI,
                "generalDoces");

        //KeyValue
        public static final String GeneralDoc_Date = "general_date";

        public static final String SORT_ORDER_TITLE_ASC = "title COLLATE NOCASE ASC";
        public static final String SORT_ORDER_TITLE_DESC = "title COLLATE NOCASE DESC";
        /**
         * Despite "NOTE" in the name, these two clauses sort on general_date.
         */
        public static final String SORT_ORDER_NOTE_DATE_ASC = GeneralDoc_Date + " ASC";
        public static final String SORT_ORDER_NOTE_DATE_DESC = GeneralDoc_Date + " DESC";

        public static final String TABLE_NAME = "fleet_docs";
        /**
         * Identical in shape to note's CREATE_TABLE except for the general_date column and the
         * table name.
         */
        public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
                + TABLE_NAME
                + "("
                + BaseColumns.ID + " INTEGER PRIMARY KEY  NOT NULL UNIQUE,"
                + BaseColumns.CLOUD_ID + " INTEGER,"
                + BaseColumns.VEHICLE_ID + " INTEGER,"
                + BaseColumns.OWNER_USER_ID + " INTEGER,"
                + BaseColumns.USER_ID + " INTEGER,"
                + GeneralDoc.TITLE + " TEXT,"
                + BaseColumns.ATTACHMENTS + " TEXT,"
                + BaseColumns.CUSTOM_FIELDS + " TEXT,"
                + BaseColumns.NOTES + " TEXT,"
                + GeneralDoc.GeneralDoc_Date + " TEXT,"
                + GeneralDoc.ADDED_DATE + " TEXT,"
                + GeneralDoc.UPDATED_DATE + " TEXT,"
                + GeneralDoc.META_DATA + " TEXT,"
                + GeneralDoc.FILE_STATUS + " TEXT,"
                + GeneralDoc.LAST_UPDATED_TIME + " INTEGER,"
                + GeneralDoc.SYNC_ATTEMPT_COUNT + " INTEGER "
                + ")";

        /**
         * Removes fleet_docs and its rows.
         */
        public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
    }

    /**
     * Content provider contract for inspections.
     */
    public static final class Inspection implements BaseColumns {
        /**
         * Contract for inspection records. It is the only contract here that also defines indexes,
         * which are created by five separate statements after the table exists.
         */
        public Inspection() {
        }


        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/inspection";
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/inspection";
        /**
         * The URI path is "inspections", while the table and MIME subtype are "inspection".
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(DataContract.CONTENT_URI,
                "inspections");

        //KeyValue
        public static final String JSON_DATA = "json_data";
        public static final String INSPECTED_BY = "inspected_by";
        /**
         * INTEGER, unlike the TEXT payload columns around it, so it can be compared and summed
         * numerically.
         */
        public static final String ISSUES = "issues";
        public static final String TABLE_HEADER = "table_header";
        /**
         * Its string is "inspection_status", which is a separate column from STATUS ("status");
         * both exist in the table.
         */
        public static final String INSPECTION_SUBMITTED_STATUS = "inspection_status";
        public static final String FORM_NAME = "form_name";
        public static final String FORM_UPDATED_DATE = "form_updated_date";
        public static final String FORM_ADDED_DATE = "form_added_date";
        public static final String FORM_ATTACHMENTS = "form_attachments";
        public static final String INSPECTION_DATE = "inspection_date";
        public static final String INSPECTION_FORM_DATA_STRING = "inspection_form_data";
        public static final String GENERAL_COMMENTS = "genaral_comments";
        /**
         * Its string is "custom_fields_data", a separate column from the inherited custom_fields.
         */
        public static final String CUSTOM_FIELD_DATA = "custom_fields_data";
        public static final String SIGNATURE = "signature";
        public static final String STATUS = "status";
        public static final String IS_WORK_ORDER_CREATED = "is_work_order_created";
        /**
         * Its string is "form_template_id", stored as TEXT, while the template tables use
         * "formTemplateId" as INTEGER UNIQUE. Matching an inspection to a template therefore
         * compares TEXT with INTEGER under SQLite's affinity rules.
         */
        public static final String FORM_TEMPLATE_ID = "form_template_id";
        public static final String ADDITIONAL_DATA = "additional_data";

        //Sorting
        public static final String ID_DESC = ID + " DESC";

        public static final String TABLE_NAME = "inspection";
        /**
         * is_work_order_created is BOOL NOT NULL default 0. SQLite gives BOOL numeric affinity and
         * keeps the value as 0 or 1. An insert that omits it stores 0, while an insert with an
         * explicit NULL fails the NOT NULL check. The table has no META_DATA column.
         */
        public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
                + TABLE_NAME
                + "("
                + BaseColumns.ID + " INTEGER PRIMARY KEY  NOT NULL UNIQUE,"
                + BaseColumns.CLOUD_ID + " INTEGER,"
                + BaseColumns.USER_ID + " INTEGER,"
                + Inspection.ODOMETER + " REAL,"
                + BaseColumns.OWNER_USER_ID + " INTEGER,"
                + BaseColumns.VEHICLE_ID + " INTEGER,"
                + Inspection.ISSUES + " INTEGER,"
                + Inspection.CUSTOM_FIELDS + " TEXT,"
                + Inspection.TITLE + " TEXT,"
                + Inspection.INSPECTED_BY + " TEXT,"
                + Inspection.JSON_DATA + " TEXT,"
                + Inspection.INSPECTION_SUBMITTED_STATUS + " TEXT,"
                + Inspection.TABLE_HEADER + " TEXT,"
                + Inspection.IS_WORK_ORDER_CREATED + " BOOL NOT NULL default 0,"
                + Inspection.FORM_NAME + " TEXT,"
                + Inspection.FORM_TEMPLATE_ID + " TEXT,"
                + Inspection.ADDITIONAL_DATA + " TEXT,"
                + Inspection.INSPECTION_FORM_DATA_STRING + " TEXT,"
                + Inspection.INSPECTION_DATE + " TEXT,"
                + Inspection.CUSTOM_FIELD_DATA + " TEXT,"
                + Inspection.GENERAL_COMMENTS + " TEXT,"
                + Inspection.STATUS + " TEXT,"
                + Inspection.SIGNATURE + " TEXT,"
                + BaseColumns.ADDED_DATE + " TEXT,"
                + BaseColumns.ATTACHMENTS + " TEXT,"
                + Inspection.FORM_ATTACHMENTS + " TEXT,"
                + BaseColumns.UPDATED_DATE + " TEXT,"
                + Inspection.FILE_STATUS + " TEXT,"
                + Inspection.LAST_UPDATED_TIME + " INTEGER,"
                + Inspection.SYNC_ATTEMPT_COUNT + " INTEGER "
                + ")";

        /**
         * All five index statements name the inspection table, so they must run after
         * CREATE_TABLE. Index names share one namespace across the whole database, which is why
         * each carries an idx_inspection prefix.
         */
        public static final String CREATE_INDEX_CLOUD_ID = "CREATE INDEX IF NOT EXISTS idx_inspection_cloud_id ON "
                + Inspection.TABLE_NAME + " (" + Inspection.CLOUD_ID + ");";

        /**
         * Each of these single-column indexes speeds up WHERE filters on its own column and adds
         * work to every insert and update of inspection rows.
         */
        public static final String CREATE_INDEX_USER_ID = "CREATE INDEX IF NOT EXISTS idx_inspection_user_id ON "
                + Inspection.TABLE_NAME + " (" + Inspection.USER_ID + ");";

        public static final String CREATE_INDEX_VEHICLE_ID = "CREATE INDEX IF NOT EXISTS idx_inspection_vehicle_id ON "
                + Inspection.TABLE_NAME + " (" + Inspection.VEHICLE_ID + ");";

        public static final String CREATE_INDEX_FILE_STATUS = "CREATE INDEX IF NOT EXISTS idx_inspection_file_status ON "
                + Inspection.TABLE_NAME + " (" + Inspection.FILE_STATUS + ");";

        /**
         * Indexes inspection_date as TEXT, so range filters on it compare strings and follow time
         * order only for lexicographically sortable formats.
         */
        public static final String CREATE_INDEX_INSPECTION_DATE = "CREATE INDEX IF NOT EXISTS idx_inspection_date ON "
                + Inspection.TABLE_NAME + " (" + Inspection.INSPECTION_DATE + ");";

        /**
         * In SQLite, dropping a table also drops its indexes, so the five idx_inspection indexes
         * need no separate DROP statements.
         */
        public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

    }

    /**
     * Content provider contract for images.
     */
    public static final class Images implements BaseColumns {
        /**
         * Contract for stored image rows. Each row holds a _data TEXT value plus sync bookkeeping,
         * with no vehicle or owner columns.
         */
        public Images() {
        }

        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/image";
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/image";
        /**
         * The URI path is "images", while the MIME subtype is the singular "image"; the table name
         * is also "images".
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(DataContract.CONTENT_URI,
                "images");

        //KeyValue
        public static final String IMAGE_DATA = "_data";

        /**
         * Has no vehicle_id or record-id column, so nothing in the schema itself ties an image row
         * to a vehicle or another record.
         */
        public static final String TABLE_NAME = "images";
        /**
         * Uses android.provider.BaseColumns._ID directly instead of the inherited ID. Both hold
         * the same "_id" string.
         */
        public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
                + TABLE_NAME + "("
                + android.provider.BaseColumns._ID + " INTEGER PRIMARY KEY  NOT NULL UNIQUE,"
                + BaseColumns.CLOUD_ID + " INTEGER,"
                + BaseColumns.USER_ID + " INTEGER,"
                + IMAGE_DATA + " TEXT,"
                + ADDED_DATE + " TEXT,"
                + UPDATED_DATE + " TEXT,"
                + FILE_STATUS + " TEXT,"
                + LAST_UPDATED_TIME + " INTEGER,"
                + SYNC_ATTEMPT_COUNT + " INTEGER "
                + ")";

        /**
         * Removes the images table and its rows.
         */
        public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
    }

    /**
     * Content provider contract for key/value meta data.
     */
    public static final class MetaTable implements BaseColumns {
        /**
         * A flat key/value store grouped by SectionType; each row holds one Key, one Value and a
         * last_updated_time.
         */
        public MetaTable() {
        }

        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/meta";
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/meta";
        /**
         * The path segment "meta" and the MIME subtype "meta" match, while the table name is
         * "meta_table".
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(DataContract.CONTENT_URI,
                "meta");
        //KeyValue
        public static final String VALUE = "Value";
        /**
         * No UNIQUE constraint on Key or on the SectionType and Key pair, so inserting the same
         * key twice yields two rows, and a reader must choose between them.
         */
        public static final String KEY = "Key";
        /**
         * Capitalised like Key and Value. SQLite accepts any case when matching column names, so
         * "sectiontype" reaches the same column.
         */
        public static final String SECTION_TYPE = "SectionType";


        public static final String TABLE_NAME = "meta_table";
        /**
         * Only _id, the three text columns and last_updated_time, with none of the other sync
         * columns.
         */
        public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
                + TABLE_NAME + "("
                + android.provider.BaseColumns._ID + " INTEGER PRIMARY KEY  NOT NULL UNIQUE,"
                + DataContract.MetaTable.SECTION_TYPE + " TEXT,"
                + DataContract.MetaTable.KEY + " TEXT,"
                + DataContract.MetaTable.VALUE + " TEXT,"
                + LAST_UPDATED_TIME + " INTEGER "
                + ")";

        /**
         * Removes meta_table and every key/value row.
         */
        public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
    }
    /**
     * Content provider contract for our Inspection Template data.
     */
    public static final class InspectionTemplate implements BaseColumns {
        /**
         * Contract for inspection templates. Each row holds a form name and TEXT json_data, keyed
         * by a UNIQUE formTemplateId.
         */
        public InspectionTemplate() {
        }

        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/inspectionTemplate";
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/inspectionTemplate";
        /**
         * The URI path "inspectionTemplates" differs from the table name "inspectionTemplate".
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(DataContract.CONTENT_URI,
                "inspectionTemplates");

        //KeyValue
        public static final String JSON_DATA = "json_data";
        /**
         * Declared INTEGER UNIQUE. Inserting a template whose id already exists fails with a
         * constraint error unless a replace or ignore conflict rule is used, while rows with a
         * NULL id never conflict.
         */
        public static final String FORM_TEMPLATE_ID = "formTemplateId";
        public static final String FORM_NAME = "form_name";

        public static final String TABLE_NAME = "inspectionTemplate";
        /**
         * Has no file_status, last_updated_time or sync_attempt_count column, so none of the
         * shared sync clauses apply to this table.
         */
        public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
                + TABLE_NAME + "("
                + android.provider.BaseColumns._ID + " INTEGER PRIMARY KEY  NOT NULL UNIQUE,"
                + USER_ID + " INTEGER,"
                + FORM_TEMPLATE_ID + " INTEGER UNIQUE,"
                + JSON_DATA + " TEXT,"
                + FORM_NAME + " TEXT "
                + ")";

        /**
         * Removes the inspection template table with its rows.
         */
        public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
    }
    /**
     * Same columns and constraints as InspectionTemplate but a separate table. Its JSON_DATA,
     * FORM_TEMPLATE_ID and FORM_NAME are redeclared here, not shared, so a change to one class's
     * strings does not carry over to the other.
     */
    public static final class CustomFormTemplate implements BaseColumns {
        public CustomFormTemplate() {
        }

        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/customFormTemplate";
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/customFormTemplate";
        /**
         * The URI path is "customFormTemplates", the table "customFormTemplate".
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(DataContract.CONTENT_URI,
                "customFormTemplates");

        //KeyValue
        public static final String JSON_DATA = "json_data";
        public static final String FORM_TEMPLATE_ID = "formTemplateId";
        public static final String FORM_NAME = "form_name";

        public static final String TABLE_NAME = "customFormTemplate";
        /**
         * formTemplateId is UNIQUE within this table only; the same id may also appear in
         * inspectionTemplate.
         */
        public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
                + TABLE_NAME + "("
                + android.provider.BaseColumns._ID + " INTEGER PRIMARY KEY  NOT NULL UNIQUE,"
                + USER_ID + " INTEGER,"
                + FORM_TEMPLATE_ID + " INTEGER UNIQUE,"
                + JSON_DATA + " TEXT,"
                + FORM_NAME + " TEXT "
                + ")";

        /**
         * Removes only customFormTemplate.
         */
        public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
    }
    /**
     * Content provider contract for our Inventory Parts data.
     */
    public static final class InventoryParts implements BaseColumns {
        /**
         * Contract for inventory part rows. Each row holds a category id and name, an inventory
         * parts id and TEXT payload, and the sync columns.
         */
        public InventoryParts() {
        }

        /**
         * Subtype "inventory_parts", the same string as the URI path and the table name.
         */
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
                + "/inventory_parts";
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
                + "/inventory_parts";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(DataContract.CONTENT_URI,
                "inventory_parts");

        //KeyValue
        public static final String CATEGORY_ID = "category_id";
        public static final String CATEGORY_NAME = "category_name";
        /**
         * Plain INTEGER with no UNIQUE, so the table may hold several rows with the same
         * inventory_parts_id.
         */
        public static final String INVENTORY_PARTS_ID = "inventory_parts_id";
        /**
         * Both a column and the table are called inventory_parts. SQLite allows this, and the
         * column appears in queries as inventory_parts.inventory_parts when qualified.
         */
        public static final String INVENTORY_PARTS = "inventory_parts";
        /**
         * UPDATED_DATE, META_DATA and LAST_UPDATED_TIME repeat the inherited strings, hiding those
         * constants with identical values.
         */
        public static final String UPDATED_DATE = "updated_date";
        public static final String META_DATA = "meta_data";
        public static final String LAST_UPDATED_TIME = "last_updated_time";

        //Sorting
        public static final String ID_DESC = ID + " DESC";

        public static final String TABLE_NAME = "inventory_parts";
        /**
         * Inspection.FILE_STATUS and Inspection.SYNC_ATTEMPT_COUNT resolve to the inherited shared
         * constants, so the columns are named "file_status" and "sync_attempt_count" here too.
         */
        public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
                + TABLE_NAME + "("
                + android.provider.BaseColumns._ID + " INTEGER PRIMARY KEY  NOT NULL UNIQUE,"
                + CLOUD_ID + " INTEGER,"
                + USER_ID + " INTEGER,"
                + CATEGORY_ID + " INTEGER,"
                + INVENTORY_PARTS_ID + " INTEGER,"
                + CATEGORY_NAME + " TEXT,"
                + UPDATED_DATE + " TEXT,"
                + META_DATA + " TEXT,"
                + INVENTORY_PARTS + " TEXT,"
                + Inspection.FILE_STATUS + " TEXT,"
                + LAST_UPDATED_TIME + " INTEGER,"
                + Inspection.SYNC_ATTEMPT_COUNT + " INTEGER "
                + ")";

        /**
         * Removes inventory_parts and its rows.
         */
        public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

    }
    /**
     * Contract for filled-in custom forms. Each row holds the form as TEXT json_data and
     * display_data, a submitted-status string, a section_id and the shared sync columns.
     */
    public static final class CustomForm implements BaseColumns {
        public CustomForm() {
        }

        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/customForm";
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/customForm";
        /**
         * The URI path is "customFormes", the table and MIME subtype "customForm".
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(DataContract.CONTENT_URI,
                "customFormes");

        //KeyValue
        public static final String JSON_DATA = "json_data";
        public static final String DISPLAY_DATA = "display_data";
        /**
         * Its string is "submited_status", so raw SQL must use the constant's exact string.
         */
        public static final String SUBMITED_STATUS = "submited_status";
        /**
         * Newest first, as long as _id values are assigned in increasing order. Without
         * AUTOINCREMENT, SQLite may reuse the largest id after that row is deleted.
         */
        public static final String ID_DESC = ID + " DESC";
        /**
         * Same "section_id" string as CustomField.SECTION_ID, so the two tables can be matched on
         * it.
         */
        public static final String SECTION_ID = "section_id";
        public static final String TABLE_NAME = "customForm";
        /**
         * Unlike inspection, this table declares META_DATA, inherited through the class.
         */
        public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
                + TABLE_NAME
                + "("
                + BaseColumns.ID + " INTEGER PRIMARY KEY  NOT NULL UNIQUE,"
                + BaseColumns.CLOUD_ID + " INTEGER,"
                + BaseColumns.USER_ID + " INTEGER,"
                + SECTION_ID + " INTEGER,"
                + BaseColumns.OWNER_USER_ID + " INTEGER,"
                + BaseColumns.VEHICLE_ID + " INTEGER,"
                + JSON_DATA + " TEXT,"
                + BaseColumns.CUSTOM_FIELDS + " TEXT,"
                + META_DATA + " TEXT,"
                + SUBMITED_STATUS + " TEXT,"
                + DISPLAY_DATA + " TEXT,"
                + BaseColumns.ADDED_DATE + " TEXT,"
                + BaseColumns.ATTACHMENTS + " TEXT,"
                + BaseColumns.UPDATED_DATE + " TEXT,"
                + Inspection.FILE_STATUS + " TEXT,"
                + Inspection.LAST_UPDATED_TIME + " INTEGER,"
                + Inspection.SYNC_ATTEMPT_COUNT + " INTEGER "
                + ")";

        /**
         * Removes customForm and its rows.
         */
        public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
    }

    /**
     * Content provider contract for our Work Order data.
     */
    public static final class WorkOrder implements BaseColumns {

        /**
         * Contract for work orders. Each row links to a vehicle, a reminder and an inspection by
         * single INTEGER ids, and also holds TEXT lists of reminders, inspections, services and
         * parts.
         */
        public WorkOrder() {
        }

        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/workOrder";
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/workOrder";
        /**
         * The URI path is "workOrderes", the table and MIME subtype "workOrder".
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(DataContract.CONTENT_URI,
                "workOrderes");

        //KeyValue
        public static final String REMINDER_ID = "reminder_id";
        /**
         * INTEGER without UNIQUE, so the table itself does not stop two work orders from sharing a
         * number.
         */
        public static final String WORK_ORDER_NUMBER = "work_order_number";
        /**
         * INSPECTION_ID and REMINDER_ID hold one INTEGER link each, separate from the TEXT
         * work_order_inspection_list and work_order_reminder_list columns.
         */
        public static final String INSPECTION_ID = "inspection_id";
        /**
         * interval_value is INTEGER, while time_interval and recurring_interval are TEXT.
         * RECURRING_INTERVAL has the same string as Reminder.RECURRING_INTERVAL.
         */
        public static final String INTERVAL_VALUE = "interval_value";

        /**
         * All four date-time columns are TEXT, with the string-ordering behaviour described for
         * UPDATED_DATE.
         */
        public static final String ISSUE_DATE_TIME = "issue_date_time";
        public static final String START_DATE_TIME = "start_date_time";
        public static final String DUE_DATE_TIME = "due_date_time";
        public static final String COMPLETION_DATE_TIME = "completion_date_time";


        public static final String TIME_INTERVAL = "time_interval";
        public static final String RECURRING_INTERVAL = "recurring_interval";
        public static final String SERVICE_PERFORMED_LIST = "service_performed_list";
        public static final String INVENTORY_PARTS = "inventory_parts";
        public static final String COMPLETION_TIME_TYPE = "completion_time_type";
        public static final String COMPLETION_TIME = "completion_time";
        public static final String COST_INFO_ID = "cost_info_id";
        public static final String OTHER = "other";
        public static final String OTHER_PART_COST = "other_part_cost";
        /**
         * IS_OVER_DUE and IS_DUE are BOOL NOT NULL default 0. An omitted value stores 0, and an
         * explicit NULL fails the insert.
         */
        public static final String IS_OVER_DUE = "is_over_due";
        public static final String IS_DUE = "is_due";
        /**
         * Stored as TEXT, so sums or comparisons of completion time cannot be done numerically in
         * SQL without a cast.
         */
        public static final String TOTAL_TIME_TO_COMPLETE = "total_time_to_complete";
        public static final String ASSIGNED_SETTINGS = "assigned_settings";

        public static final String WORK_ORDER_PRIORITY_TYPE = "work_order_priority_type";
        public static final String WORK_ORDER_STATUS = "work_order_status";
        public static final String ADDITIONAL_DETAILS_LIST = "additional_details_list";
        public static final String WORK_ORDER_INSPECTION_LIST = "work_order_inspection_list";
        public static final String WORK_ORDER_REMINDER_LIST = "work_order_reminder_list";
        /**
         * TEXT here, while the service side's linked_work_order_id is INTEGER.
         */
        public static final String LINKED_SERVICE_ID = "linked_service_id";
        /**
         * STOPWATCH_STATUS and STOPWATCH_START_TIME are both TEXT columns on the work order row,
         * so the stopwatch state is kept with each row.
         */
        public static final String STOPWATCH_STATUS = "stopwatch_status";
        public static final String STOPWATCH_START_TIME = "stopwatch_start_time";


        //Sorting
        public static final String SORT_ORDER_TITLE_ASC = "title ASC";
        /**
         * BINARY collation, unlike the NOCASE title clauses of Reminder and Note, so uppercase
         * titles come first.
         */
        public static final String SORT_ORDER_TITLE_DESC = "title DESC";

        public static final String TABLE_NAME = "workOrder";
        /**
         * The blank lines inside the concatenation only group columns; they add nothing to the
         * SQL. odometer and other_part_cost are the only REAL columns.
         */
        public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
                + TABLE_NAME + "("
                + android.provider.BaseColumns._ID + " INTEGER PRIMARY KEY  NOT NULL UNIQUE,"
                + CLOUD_ID + " INTEGER,"
                + VEHICLE_ID + " INTEGER,"
                + USER_ID + " INTEGER,"
                + OWNER_USER_ID + " INTEGER,"

                + WORK_ORDER_NUMBER + " INTEGER,"
                + REMINDER_ID + " INTEGER,"
                + INSPECTION_ID + " INTEGER,"
                + INTERVAL_VALUE + " INTEGER,"
                + TITLE + " TEXT,"
                + TIME_INTERVAL + " TEXT,"
                + RECURRING_INTERVAL + " TEXT,"
                + SERVICE_PERFORMED_LIST + " TEXT,"
                + INVENTORY_PARTS + " TEXT,"
                + COMPLETION_TIME_TYPE + " TEXT,"
                + COST_INFO_ID + " TEXT,"
                + OTHER + " TEXT,"

                + ODOMETER + " REAL,"
                + OTHER_PART_COST + " REAL,"
                + IS_OVER_DUE + " BOOL NOT NULL default 0,"
                + IS_DUE + " BOOL NOT NULL default 0,"
                + ISSUE_DATE_TIME + " TEXT,"
                + START_DATE_TIME + " TEXT,"
                + DUE_DATE_TIME + " TEXT,"
                + COMPLETION_DATE_TIME + " TEXT,"
                + TOTAL_TIME_TO_COMPLETE + " TEXT,"
                + ASSIGNED_SETTINGS + " TEXT,"

                + WORK_ORDER_REMINDER_LIST + " TEXT,"
                + WORK_ORDER_INSPECTION_LIST + " TEXT,"
                + WORK_ORDER_PRIORITY_TYPE + " TEXT,"
                + WORK_ORDER_STATUS + " TEXT,"
                + ADDITIONAL_DETAILS_LIST + " TEXT,"

                + ATTACHMENTS + " TEXT,"
                + CUSTOM_FIELDS + " TEXT,"
                + NOTES + " TEXT,"
                + ADDED_DATE + " TEXT,"
                + UPDATED_DATE + " TEXT,"
                + META_DATA + " TEXT,"
                + FILE_STATUS + " TEXT,"
                + LINKED_SERVICE_ID + " TEXT,"
                + STOPWATCH_STATUS + " TEXT,"
                + STOPWATCH_START_TIME + " TEXT,"
                + LAST_UPDATED_TIME + " INTEGER,"
                + SYNC_ATTEMPT_COUNT + " INTEGER "
                + ")";

        /**
         * Removes workOrder and its rows.
         */
        public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
    }

    /**
     * Content provider contract for our Reminder data.
     */
    public static final class Reminder implements BaseColumns {

        /**
         * Contract for reminders. Each row has a next due date as TEXT and a next due odometer as
         * REAL, recurrence settings, priority, snooze data and four boolean flags.
         */
        public Reminder() {
        }

        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/reminder";
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/reminder";
        /**
         * The URI path is "reminders", the table and MIME subtype "reminder".
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(DataContract.CONTENT_URI,
                "reminders");

        //KeyValue
        public static final String NEXT_REMINDER_DATE = "next_reminder_date";
        /**
         * REAL, so the odometer sort clauses order numerically.
         */
        public static final String NEXT_REMINDER_ODOMETER = "next_reminder_odometer";
        public static final String RECURRING_TYPE = "recurring_type";
        public static final String RECURRING_INTERVAL = "recurring_interval";
        /**
         * TEXT, unlike next_reminder_odometer, so any arithmetic with it in SQL needs a cast.
         */
        public static final String RECURRING_ODOMETER = "recurring_odometer";
        /**
         * IS_DUE, IS_READ, IS_WORK_ORDER_CREATED and IS_COMPLETED are BOOL NOT NULL default 0.
         * Each is 0 when omitted on insert and rejects an explicit NULL.
         */
        public static final String IS_DUE = "is_due";
        public static final String IS_READ = "is_read";
        public static final String IS_WORK_ORDER_CREATED = "is_work_order_created";
        public static final String IS_COMPLETED = "is_completed";
        /**
         * TEXT, so SORT_ORDER_PRIORITY_LEVEL orders by string; for example, "10" comes before "9".
         */
        public static final String REMINDER_PRIORITY = "reminder_priority";
        public static final String SNOOZE_DATA = "snooze_data";

        //Sorting
        public static final String SORT_ORDER_TITLE_ASC = "title COLLATE NOCASE ASC";
        public static final String SORT_ORDER_TITLE_DESC = "title COLLATE NOCASE DESC";
        /**
         * Soonest first only for lexicographically sortable date strings. Reminders with a NULL
         * next date come before every dated one.
         */
        public static final String SORT_ORDER_DATE_DUE = NEXT_REMINDER_DATE + " ASC";
        /**
         * Yields the same "next_reminder_odometer DESC" text as SORT_ORDER_ODOMETER_DUE_DESC, so
         * either name gives the same order.
         */
        public static final String SORT_ORDER_ODOMETER_DUE = NEXT_REMINDER_ODOMETER + " DESC";
        public static final String SORT_ORDER_ODOMETER_DUE_ASC = NEXT_REMINDER_ODOMETER + " ASC";
        public static final String SORT_ORDER_ODOMETER_DUE_DESC = NEXT_REMINDER_ODOMETER + " DESC";
        public static final String SORT_ORDER_PRIORITY_LEVEL = REMINDER_PRIORITY + " ASC";

        public static final String TABLE_NAME = "reminder";
        /**
         * The four flag columns default to 0. next_reminder_odometer is REAL while
         * recurring_odometer is TEXT.
         */
        public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
                + TABLE_NAME + "("
                + android.provider.BaseColumns._ID + " INTEGER PRIMARY KEY  NOT NULL UNIQUE,"
                + CLOUD_ID + " INTEGER,"
                + VEHICLE_ID + " INTEGER,"
                + OWNER_USER_ID + " INTEGER,"
                + USER_ID + " INTEGER,"
                + TITLE + " TEXT,"
                + NEXT_REMINDER_DATE + " TEXT,"
                + NEXT_REMINDER_ODOMETER + " REAL,"
                + RECURRING_TYPE + " TEXT,"
                + RECURRING_INTERVAL + " TEXT,"
                + RECURRING_ODOMETER + " TEXT,"
                + IS_DUE + " BOOL NOT NULL default 0,"
                + IS_WORK_ORDER_CREATED + " BOOL NOT NULL default 0,"
                + IS_COMPLETED + " BOOL NOT NULL default 0,"
                + IS_READ + " BOOL NOT NULL default 0,"
                + ATTACHMENTS + " TEXT,"
                + CUSTOM_FIELDS + " TEXT,"
                + REMINDER_PRIORITY + " TEXT,"
                + SNOOZE_DATA + " TEXT,"
                + NOTES + " TEXT,"
                + ADDED_DATE + " TEXT,"
                + UPDATED_DATE + " TEXT,"
                + META_DATA + " TEXT,"
                + FILE_STATUS + " TEXT,"
                + LAST_UPDATED_TIME + " INTEGER,"
                + SYNC_ATTEMPT_COUNT + " INTEGER "
                + ")";

        /**
         * Removes reminder and its rows.
         */
        public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
    }

    /**
     * Contract for custom-field rows. Each row names a field, its field and data types, its data,
     * default and mandatory flags, a scope and a status, optionally tied to a vehicle, folder or
     * section.
     */
    public static final class CustomField implements BaseColumns {
        public CustomField() {
        }

        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/custom_field";
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/custom_field";
        /**
         * The path segment "custom_fields" is the same word as the inherited CUSTOM_FIELDS column
         * name, while the table and MIME subtype are "custom_field".
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(DataContract.CONTENT_URI,
                "custom_fields");

        //KeyValue
        public static final String FOLDER_ID = "folderId";
        public static final String SECTION_ID = "section_id";
        public static final String FIELD_NAME = "field_name";
        public static final String FIELD_TYPE = "field_type";
        public static final String DATA_TYPE = "data_type";
        public static final String DATA = "data";
        /**
         * IS_DEFAULT and IS_MANDATORY are plain INTEGER without NOT NULL or a default, so they may
         * hold NULL, unlike the BOOL flag columns in reminder and workOrder.
         */
        public static final String IS_DEFAULT = "is_default";
        public static final String IS_MANDATORY = "is_mandatory";
        /**
         * SCOPE and STATUS are free TEXT with no CHECK on their values.
         */
        public static final String SCOPE = "scope";
        public static final String STATUS = "status";

        public static final String TABLE_NAME = "custom_field";
        /**
         * Has no user_id column and, apart from last_updated_time, none of the sync columns.
         */
        public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
                + TABLE_NAME + "("
                + android.provider.BaseColumns._ID + " INTEGER PRIMARY KEY  NOT NULL UNIQUE,"
                + CLOUD_ID + " INTEGER,"
                + SECTION_ID + " INTEGER,"
                + VEHICLE_ID + " INTEGER,"
                + FOLDER_ID + " INTEGER,"
                + OWNER_USER_ID + " INTEGER,"
                + FIELD_NAME + " TEXT,"
                + FIELD_TYPE + " TEXT,"
                + DATA_TYPE + " TEXT,"
                + DATA + " TEXT,"
                + IS_DEFAULT + " INTEGER,"
                + IS_MANDATORY + " INTEGER,"
                + SCOPE + " TEXT,"
                + STATUS + " TEXT,"
                + LAST_UPDATED_TIME + " INTEGER "
                + ")";

        /**
         * Removes custom_field and all its rows.
         */
        public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
    }

}
