package com.misavan.lidyana.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** What the screens hand on in intents survives a real parcel. */
@RunWith(RobolectricTestRunner.class)
public class ParcelTest {

    private static Intent parcelled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            Intent copy = Intent.CREATOR.createFromParcel(parcel);
            copy.setExtrasClassLoader(ParcelTest.class.getClassLoader());
            return copy;
        } finally {
            parcel.recycle();
        }
    }

    @Test
    public void filterScreenGetsTheMenuItemAndFeatureGroups() {
        LidyanaMenuItem item = new LidyanaMenuItem();
        item.setName("Elbise");
        item.setLink("cat=5&ff=1");
        LidyanaFeature feature = new LidyanaFeature();
        feature.setFeatureID(101);
        feature.setName("Kırmızı");
        feature.setIsSelected(true);
        LidyanaFeatureFilter colours = new LidyanaFeatureFilter(), absent = new LidyanaFeatureFilter();
        colours.setNameEn("color");
        colours.setLidyanaFeatures(new ArrayList<>(Arrays.asList(feature)));
        Intent intent = parcelled(new Intent().putExtra("lidyanaMenuItem", item)
                .putParcelableArrayListExtra("filters", new ArrayList<Parcelable>(Arrays.asList(colours, absent))));
        LidyanaMenuItem itemCopy = intent.getParcelableExtra("lidyanaMenuItem");
        assertEquals("Elbise", itemCopy.getName());
        assertEquals("cat=5&ff=1", itemCopy.getLink());
        ArrayList<LidyanaFeatureFilter> filters = intent.getParcelableArrayListExtra("filters");
        LidyanaFeature featureCopy = filters.get(0).getLidyanaFeatures().get(0);
        assertEquals("color", filters.get(0).getNameEn());
        assertEquals(101, featureCopy.getFeatureID());
        assertEquals("Kırmızı", featureCopy.getName());
        assertEquals(true, featureCopy.isSelected());
        assertNull(filters.get(1).getLidyanaFeatures());
    }
}
