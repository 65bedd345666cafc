/*
 * Fixed TaskVisibility profile of type "standardagent". Hardcoded switch tables decide which
 * editor component types and numeric task ids are visible, and custom tasks, outdated tasks, cloud
 * connectors and the service flag are all off. Any component type or task id that is not listed
 * falls through to false.
 */
package com.evtenia.ga.core.project;

public class StandardAgentTaskVisibility implements TaskVisibility
{

	/**
	 * A switch on a String compares with equals, so a null componentType throws
	 * NullPointerException. Among the listed types, only "import" is hidden.
	 */
	@Override
	public boolean isComponentVisible(String componentType) {
		switch(componentType)
		{
			case "commentTask": return true;
			case "import": return false;
			case "module": return true;
			case "variable": return true;
			case "if": return true;
			case "else": return true;
			case "doWhileLoop": return true;
			case "exitLoop": return true;
			case "forLoop": return true;
			case "forEachLoop": return true;
			case "iterateLoop": return true;
			case "whileLoop": return true;
		}
		// Unlisted component types are hidden.
		return false;
	}

	@Override
	public String getType() {
		// Constant identifier of this visibility profile.
		return "standardagent";
	}
	
	@Override
	public boolean isCustomTasksVisible(){
		// Custom tasks are never shown under this profile.
		return false;
	}
	
	@Override
	public boolean isOutdatedTasksVisible(){
		// Deprecated tasks are never shown under this profile.
		return false;
	}

	/**
	 * An id listed with false behaves the same as an unlisted id, because the default is also
	 * false. Unlisted ids such as 111, 117 to 119 or 130 are therefore hidden. For example, 197 is
	 * shown and 198 is not, so changing one task's visibility means editing its case.
	 */
	@Override
	public boolean isTaskVisible(int taskId) {
		switch(taskId)
		{
			case 101: return true;
			case 102: return true;
			case 103: return true;
			case 104: return true;
			case 105: return true;
			case 106: return false;
			case 107: return false;
			case 108: return true;
			case 109: return true;
			case 110: return true;
			case 112: return true;
			case 113: return true;
			case 114: return true;
			case 115: return true;
			case 116: return true;
			case 120: return true;
			case 121: return true;
			case 122: return true;
			case 123: return true;
			case 124: return true;
			case 125: return true;
			case 126: return false;
			case 127: return false;
			case 128: return false;
			case 129: return true;
			case 132: return false;
			case 133: return false;
			case 134: return true;
			case 135: return true;
			case 138: return true;
			case 139: return true;
			case 140: return false;
			case 141: return true;
			case 142: return true;
			case 143: return true;
			case 144: return true;
			case 145: return true;
			case 146: return false;
			case 148: return false;
			case 149: return false;
			case 150: return true;
			case 151: return true;
			case 152: return true;
			case 153: return true;
			case 154: return true;
			case 155: return true;
			case 156: return true;
			case 157: return false;
			case 158: return false;
			case 159: return true;
			case 160: return false;
			case 161: return false;
			case 162: return false;
			case 163: return false;
			case 164: return false;
			case 165: return true;
			case 166: return true;
			case 167: return true;
			case 168: return false;
			case 169: return false;
			case 170: return true;
			case 171: return true;
			case 172: return false;
			case 173: return false;
			case 174: return false;
			case 175: return false;
			case 176: return false;
			case 177: return false;
			case 178: return false;
			case 179: return false;
			case 180: return false;
			case 181: return false;
			case 182: return false;
			case 183: return false;
			case 184: return false;
			case 185: return false;
			case 186: return false;
			case 187: return false;
			case 188: return false;
			case 189: return false;
			case 190: return false;
			case 191: return false;
			case 192: return false;
			case 193: return false;
			case 194: return false;
			case 195: return false;
			case 196: return false;
			case 197: return true;
			case 198: return false;
			case 199: return true;
			case 200: return false;
			case 201: return true;
			case 202: return true;
			case 203: return true;
			case 204: return false;
			case 205: return false;
			case 206: return false;
			case 207: return false;
			case 208: return false;
			case 209: return false;
			case 210: return false;
			case 211: return true;
			case 212: return false;
			case 213: return false;
			case 214: return false;
			case 215: return false;
			case 216: return false;
			case 219: return false;
			case 222: return true;
			case 223: return true;
			case 241: return true;
		}
		// Any id not in the table is hidden.
		return false;
	}

	@Override
	public boolean isCloudConnectorsVisible() {
		// Cloud connector tasks are off for this profile.
		return false;
	}
	
	@Override
	public boolean isService(){
		// This profile never reports itself as a service.
		return false;
	}
}
