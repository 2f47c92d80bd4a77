/*
 * Tests RealmFunctions against a Realm database file opened under Robolectric. setUp first clears
 * the SpeakerItemRealm class and then adds three speakers in one transaction, so every test starts
 * from the same three rows. Each test then checks what the lookup and delete calls return by
 * count, order and value.
 */
package com.welvilor.interactive.skh.global.utility;

import com.welvilor.interactive.skh.global.structure.Realm.SpeakerItemRealm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The offline cache's lookups: by part of a value ignoring case, by the exact value, and emptying
 * a class.
 */
@RunWith(RobolectricTestRunner.class)
public class RealmFunctionsTest {

    private final RealmFunctions realmFunctions = new RealmFunctions();
    private Realm realm;

    @Before
    public void setUp() {
        // Rows left in this named file by an earlier test are removed by the deleteAllRows call
        // below, so each test sees exactly the three rows that setUp adds.
        realm = Realm.getInstance(new RealmConfiguration.Builder(RuntimeEnvironment.getApplication())
                .name("RealmFunctionsTest.realm").build());
        realmFunctions.deleteAllRows(realm, SpeakerItemRealm.class);
        // Realm allows createObject only inside a write transaction, so add() must be called
        // between beginTransaction and commitTransaction.
        realm.beginTransaction();
        add("1", "Annabel");
        add("2", "Joanna");
        // Id "12" begins with "1", Annabel's id, so looking up "1" in
        // getValue_matchesOnlyTheExactValue shows that a value containing the searched one is not
        // matched.
        add("12", "Bob");
        realm.commitTransaction();
    }

    private void add(String id, String firstName) {
        SpeakerItemRealm speaker = realm.createObject(SpeakerItemRealm.class);
        speaker.setId(id);
        speaker.setFirst_name(firstName);
    }

    @Test
    public void getListByValue_matchesPartOfTheValueIgnoringCase() {
        // "ANN" matches Annabel at the start and Joanna in the middle, but not Bob. The asserts
        // also expect the rows in the order they were added.
        List<SpeakerItemRealm> found = realmFunctions.getListByValue(realm, SpeakerItemRealm.class, "first_name", "ANN");

        assertEquals(2, found.size());
        assertEquals("Annabel", found.get(0).getFirst_name());
        assertEquals("Joanna", found.get(1).getFirst_name());
    }

    @Test
    public void getValue_matchesOnlyTheExactValue() {
        assertEquals("Annabel", realmFunctions.getValue(realm, SpeakerItemRealm.class, "id", "1").getFirst_name());
        assertEquals("Bob", realmFunctions.getValue(realm, SpeakerItemRealm.class, "id", "12").getFirst_name());
        // The next test expects deleteRecordByValue to remove Bob with this same lower-case value,
        // so the two methods are expected to match differently.
        assertNull(realmFunctions.getValue(realm, SpeakerItemRealm.class, "first_name", "bob"));
    }

    @Test
    public void deleteRecordByValue_removesAMatch_andReportsFalseWhenNoneMatches() {
        assertTrue(realmFunctions.deleteRecordByValue(realm, SpeakerItemRealm.class, "first_name", "bob"));
        // The first call removed the only Bob, so this call finds nothing. Three rows minus one
        // leaves the two counted below.
        assertFalse(realmFunctions.deleteRecordByValue(realm, SpeakerItemRealm.class, "first_name", "bob"));
        assertEquals(2, realmFunctions.getAllList(realm, SpeakerItemRealm.class).size());
    }

    @Test
    public void deleteAllRows_emptiesTheClass() {
        assertTrue(realmFunctions.deleteAllRows(realm, SpeakerItemRealm.class));

        assertEquals(0, realmFunctions.getAllList(realm, SpeakerItemRealm.class).size());
    }
}
