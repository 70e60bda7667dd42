/*
 * Describes one schedule entry for a programacao, with a date window, a queue-jump flag and an
 * optional Recurrence parsed from attribute-style text. The constructor builds a Recurrence only
 * when the text is non-empty and recorrenciaTipo is not 0; otherwise recurrence stays null.
 * Recurrence finds each quoted Id, Start, WeekDays and Index attribute in the text and turns the
 * weekday mask into seven day flags.
 */
package com.calsanix.tvplayerandroid.Structs;

import com.calsanix.tvplayerandroid.MyUtils.StringHelper;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class ScheduleStruct {
    public int ID;
    public DateTime dataInicio;
    public DateTime dataFim;
    public boolean furaFila;
    public int programacaoID;
    public int recorrenciaTipo;
    public Recurrence recurrence;
    public boolean resetCounter = true;
    
    public ScheduleStruct(int id, DateTime dataInicio, DateTime dataFim, boolean furaFila, int programacaoID, int recorrenciaTipo, String recurrence, boolean resetCounter) {
        this.ID = id;
        this.dataInicio = dataInicio;
        this.dataFim = dataFim;
        this.programacaoID = programacaoID;
        this.furaFila = furaFila;
        this.recorrenciaTipo = recorrenciaTipo;
        if(StringHelper.IsNullOrEmpty(recurrence) || recorrenciaTipo == 0)
        	this.recurrence = null;
        else
        	this.recurrence = new Recurrence(recurrence, recorrenciaTipo);
        this.resetCounter = resetCounter;
    }
    
    
    /**
     * Inner non-static class, so each instance belongs to an enclosing ScheduleStruct.
     */
    public class Recurrence
    {
    	private static final int VALUE_DOMINGO = 0x0001;
    	private static final int VALUE_SEGUNDA = 0x0002;
    	private static final int VALUE_TERCA = 0x0004;
    	private static final int VALUE_QUARTA = 0x0008;
    	private static final int VALUE_QUINTA = 0x0010;
    	private static final int VALUE_SEXTA = 0x0020;
    	private static final int VALUE_SABADO = 0x0040;
    	
    	public String ID = "";
		public DateTime start = null;
		/**
		 * 0x0080 is the fallback mask, and it goes with all seven day flags set.
		 */
		public int weekDays = 0x0080;
		public int index = -1;

		public boolean domingo = false;
		public boolean segunda = false;
		public boolean terca = false;
		public boolean quarta = false;
		public boolean quinta = false;
		public boolean sexta = false;
		public boolean sabado = false;

		// Parses the Id, Start, WeekDays and Index attributes out of the recurrence text
		public Recurrence(String str, int recorrenciaTipo) {
			if(str.contains("Id")) {
				try {
					// The +4 skips past Id=" so the substring runs from the first value character
					// to the next quote; a missing closing quote throws and leaves ID empty.
					int index = str.indexOf("Id=\"") + 4;
					ID = str.substring(index, str.indexOf("\"", index));
				}
				catch(Exception e) {
					ID = "";
				}
			}
			else {
				// An absent Id yields null, while a malformed one yields empty text.
				ID = null;
			}
			// Type 4 always attempts a Start parse; any parse failure leaves start null.
			if ((recorrenciaTipo == 4) || str.contains("Start")) {
				try {
					DateTimeFormatter formatter = DateTimeFormat.forPattern("MM/dd/yyyy HH:mm:ss");
					int index = str.indexOf("Start=\"") + 7;
					start = formatter.parseDateTime(str.substring(index, str.indexOf("\"", index)));
				} catch (Exception e) {
					start = null;
				}
			} 
			else {
				start = null;
			}
			if (str.contains("WeekDays")) {
				try {
					int index = str.indexOf("WeekDays=\"") + 10;
					weekDays = Integer.valueOf(str.substring(index, str.indexOf("\"", index)));
					SetWeekDays(weekDays);
				} catch (Exception e) {
					weekDays = 0x0080;
					domingo = true;
					segunda = true;
					terca = true;
					quarta = true;
					quinta = true;
					sexta = true;
					sabado = true;
				}
			} 
			else {
				weekDays = 0x0080;
				domingo = true;
				segunda = true;
				terca = true;
				quarta = true;
				quinta = true;
				sexta = true;
				sabado = true;
			}
			if (recorrenciaTipo == 4) {
				if (str.contains("Index")) {
					try {
						int index = str.indexOf("Index=\"") + 7;
						this.index = Integer.valueOf(str.substring(index, str.indexOf("\"", index)));
					} catch (Exception e) {
						// The local index exists only inside the try block, so this line assigns
						// the field.
						index = -1;
					}
				}
				else {
					// Type 4 without an Index attribute defaults to 0; every other type gets -1.
					this.index = 0;
				}
			} 
			else {
				index = -1;
			}
		}
		
		private void SetWeekDays(int val) {
			// Tests bits from highest to lowest and subtracts each one found. For example, 34 sets
			// sexta (32) then segunda (2), and 128 passes every test, setting all seven flags.
			if (val >= 0x0040) {
				sabado = true;
				val -= 0x0040;
			}
			if (val >= 0x0020) {
				sexta = true;
				val -= 0x0020;
			}
			if (val >= 0x0010) {
				quinta = true;
				val -= 0x0010;
			}
			if (val >= 0x0008) {
				quarta = true;
				val -= 0x0008;
			}
			if (val >= 0x0004) {
				terca = true;
				val -= 0x0004;
			}
			if (val >= 0x0002) {
				segunda = true;
				val -= 0x0002;
			}
			if (val >= 0x0001) {
				domingo = true;
			}
		}

	}
}
