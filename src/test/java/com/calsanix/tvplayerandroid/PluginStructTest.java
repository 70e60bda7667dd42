/*
 * FixParameter percent-encodes %, & and # in titulo and texto, and turns the entity &amp; into a
 * single %26 rather than escaping its own & again. For example, "50%" becomes "50%25".
 */
package com.calsanix.tvplayerandroid;

import static org.junit.Assert.assertEquals;

import com.calsanix.tvplayerandroid.Structs.PluginStruct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PluginStructTest {

    @Test
    public void FixParameterEscapesEachCharacterOnce() {
        PluginStruct plugin = new PluginStruct();
        plugin.titulo = "50% & mais";
        plugin.texto = "Tom &amp; Jerry #1";
        plugin.FixParameter();
        assertEquals("50%25 %26 mais", plugin.titulo);
        assertEquals("Tom %26 Jerry %231", plugin.texto);
    }
}
