package com.DalveFen.Screens;

import com.DalveFen.Screens.enums.CustomFormStatus;
import com.DalveFen.Screens.enums.FileStatus;
import com.DalveFen.Screens.enums.SortingType;
import com.DalveFen.Screens.interfaces.OnDataListCallBack;
import com.DalveFen.Screens.models.CustomForm;
import com.DalveFen.Screens.models.InspectionData;
import com.DalveFen.Screens.models.Note;
import com.DalveFen.Screens.providers.CustomFormDataProvider;
import com.DalveFen.Screens.providers.CustomFormTemplateProvider;
import com.DalveFen.Screens.providers.InspectionProvider;
import com.DalveFen.Screens.providers.InspectionTemplateProvider;
import com.DalveFen.Screens.providers.NoteProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The DAOs of providers/ over DatabaseHelper. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    private static final long USER = 101;
    private static final long VEHICLE = 301;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    private static Note note(long cloudId, String title) {
        Date date = new Date(1700000000000L + cloudId);
        return new Note(-1, cloudId, VEHICLE, USER, title, new ArrayList<>(), new ArrayList<>(), "Front left is low", date, date, date);
    }

    @Test
    public void savedNoteIsReadBackWithItsFieldsAndFileStatusAndADeletedOneLeavesTheList() {
        NoteProvider.insertAndUpdate(Collections.singletonList(note(55, "Tyre pressure")), USER, FileStatus.NOT_SYNCED);

        List<Note> notes = NoteProvider.findAll(VEHICLE, USER, SortingType.DATE_DESC, "");
        assertEquals(1, notes.size());
        Note read = notes.get(0);
        assertEquals("Tyre pressure", read.getTitle());
        assertEquals("Front left is low", read.getNotes());
        assertEquals(55, read.getCloudId());
        assertEquals(new Date(1700000000055L).getTime() / 1000, read.getNoteDate().getTime() / 1000);
        // NOT_SYNCED: it waits for the sync
        assertEquals(1, NoteProvider.findSyncableTask(USER).size());

        NoteProvider.updateByLocalId(USER, read, FileStatus.SYNCED, System.currentTimeMillis());
        assertTrue(NoteProvider.findSyncableTask(USER).isEmpty());

        assertEquals(1, NoteProvider.deleteById(read.getId(), USER));
        assertTrue(NoteProvider.findAll(VEHICLE, USER, SortingType.DATE_DESC, "").isEmpty());
    }

    @Test
    public void aTemplateSavedByTheNextUserOfTheDeviceReplacesTheOneStored() {
        CustomFormTemplateProvider.insertOrUpdate(USER, 401, "[\"trip\"]", "Trip Log");
        CustomFormTemplateProvider.insertOrUpdate(USER + 1, 401, "[\"trip 2\"]", "Trip Log");
        assertEquals("[\"trip 2\"]", CustomFormTemplateProvider.findFormJson(401));

        InspectionTemplateProvider.insertOrUpdate(501, USER, "{\"v\": 1}", "Pre-trip");
        InspectionTemplateProvider.insertOrUpdate(501, USER + 1, "{\"v\": 2}", "Pre-trip");
        HashMap<String, String> template = new HashMap<>();
        InspectionTemplateProvider.setAllFieldInData(template, "501");
        assertEquals("{\"v\": 2}", template.get("keyJson"));
    }

    @Test
    public void aRecordSyncedForTwoUsersOfTheDeviceIsKeptForEachAndListedOnlyToItsOwn() throws Exception {
        InspectionProvider.insert(71, VEHICLE, USER, USER, 1L, FileStatus.SYNCED);
        InspectionProvider.insert(72, VEHICLE, USER, USER, 1L, FileStatus.SYNCED);
        long own = InspectionProvider.insert(71, VEHICLE, USER + 1, USER, 1L, FileStatus.SYNCED);
        List<InspectionData> inspections = new ArrayList<>();
        OnDataListCallBack<InspectionData> listed = (items, count) -> inspections.addAll(items);
        InspectionProvider.setProviderCallBack(listed);
        InspectionProvider.getRecords(VEHICLE, USER, USER + 1, SortingType.DATE_DESC, "");
        TestSupport.waitFor(() -> !inspections.isEmpty());
        InspectionProvider.removeProviderCallBack(listed);
        assertEquals(1, inspections.size());
        assertEquals(own, inspections.get(0).getLocalId());

        Date date = new Date(1700000000000L);
        CustomForm form = new CustomForm(-1, 601, VEHICLE, USER, 7, "{\"sections\":[]}", "[]", new ArrayList<>(),
                new ArrayList<>(), new ArrayList<>(), date, date, CustomFormStatus.SUBMITTED);
        CustomFormDataProvider.insertAndUpdate(List.of(form), USER, FileStatus.SYNCED);
        CustomFormDataProvider.insertAndUpdate(List.of(form), USER + 1, FileStatus.SYNCED);
        assertEquals(0, CustomFormDataProvider.findDuplicateRow().length);
        assertEquals(1, CustomFormDataProvider.findAll(USER + 1, VEHICLE, 7, SortingType.DATE_DESC, "").size());
    }

    @Test
    public void listsLeaveOutRecordsMarkedDeletedAndSearchNarrowsThem() {
        NoteProvider.insertAndUpdate(List.of(note(1, "Oil change"), note(2, "Wiper blades"), note(3, "Oil filter")), USER, FileStatus.SYNCED);
        Note wipers = NoteProvider.findAll(VEHICLE, USER, SortingType.DATE_DESC, "Wiper").get(0);
        assertEquals("Wiper blades", wipers.getTitle());

        NoteProvider.updateByLocalId(USER, wipers, FileStatus.DELETED, System.currentTimeMillis());

        assertEquals(2, NoteProvider.findAll(VEHICLE, USER, SortingType.DATE_DESC, "").size());
        assertEquals(2, NoteProvider.findAll(VEHICLE, USER, SortingType.DATE_DESC, "Oil").size());
        assertTrue(NoteProvider.findAll(VEHICLE, USER + 1, SortingType.DATE_DESC, "").isEmpty());
    }
}
