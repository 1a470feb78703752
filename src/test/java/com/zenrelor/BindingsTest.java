package com.zenrelor;

import static org.junit.Assert.assertNotNull;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BindingsTest {

    /**
     * Every binding class inflates from its layout with each bound view found: a missing id throws in
     * bind(), a view of another class throws ClassCastException there. ActivityMainBinding is left to
     * MainActivityTest, because its nav host must be inflated inside MainActivity.
     */
    @Test
    public void everyBindingInflatesFromItsLayout() throws Exception {
        LayoutInflater inflater = LayoutInflater.from(
                new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_Route66));
        String[] files = new File(getClass().getClassLoader().getResource("com/zenrelor/databinding").toURI()).list();
        Arrays.sort(files);
        for (String file : files) {
            if (!file.endsWith("Binding.class") || file.equals("ActivityMainBinding.class"))
                continue;
            Class<?> bindingClass = Class.forName("com.zenrelor.databinding." + file.replace(".class", ""));
            Object binding = bindingClass.getMethod("inflate", LayoutInflater.class).invoke(null, inflater);
            for (Field field : bindingClass.getFields())
                assertNotNull(bindingClass.getSimpleName() + "." + field.getName(), field.get(binding));
        }
    }
}
