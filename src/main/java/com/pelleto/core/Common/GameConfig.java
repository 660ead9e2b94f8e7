/*
 * Holds fixed app-wide settings as static members and builds the catalogue of in-app products
 * handed to InApp. getInapsList creates a fresh ArrayList on each call and fills it in a set
 * order: four sale items, four plain items, nine numbered groups of four, then a final group of
 * four, 48 entries in all. No state is shared between calls, so a caller may change its list
 * without affecting anyone else's.
 */
package com.pelleto.core.Common;

import com.pelleto.core.InAppManager.InApp;

import java.util.ArrayList;
import java.util.List;

public class GameConfig
{
	public static final String VK_APP_ID = "none";
	
	/**
	 * Same text as Logger.TAG, but Logger reads its own constant, so changing one does not change
	 * the other.
	 */
	public static final String LoggerTag = "GemCraftAdventure";

	/**
	 * Returns a string literal compiled into the class, so changing it needs a rebuild.
	 */
	public static final String getBase64EncodedPublicKey() 
	{
		return "YOUR_BASE64_ENCODED_PUBLIC_KEY";
	}
	
	public static final List<InApp> getInapsList()
	{
		// A new list on each call, filled in insertion order, so an entry's index stays the same
		// between calls as long as the add order below is kept.
		List<InApp> inapList = new ArrayList<InApp>();
		
		// limited sale
		{
			// Sale entries repeat one product id in all three string arguments, and every entry in
			// this method passes false as the last argument.
			inapList.add(new InApp("com.lansaria.gembox.inapp1_sale", "com.lansaria.gembox.inapp1_sale", "com.lansaria.gembox.inapp1_sale", false));
			inapList.add(new InApp("com.lansaria.gembox.inapp2_sale", "com.lansaria.gembox.inapp2_sale", "com.lansaria.gembox.inapp2_sale", false));
			inapList.add(new InApp("com.lansaria.gembox.inapp3_sale", "com.lansaria.gembox.inapp3_sale", "com.lansaria.gembox.inapp3_sale", false));
			inapList.add(new InApp("com.lansaria.gembox.inapp4_sale", "com.lansaria.gembox.inapp4_sale", "com.lansaria.gembox.inapp4_sale", false));
		}
		{
			// Plain entries also repeat one id in all three string arguments; the numbered groups
			// that follow differ only by suffix, s1 to s9, each in the order inapp1, inapp2,
			// inapp3, inapp4.
			inapList.add(new InApp("com.lansaria.gembox.inapp1", "com.lansaria.gembox.inapp1", "com.lansaria.gembox.inapp1", false));
			inapList.add(new InApp("com.lansaria.gembox.inapp2", "com.lansaria.gembox.inapp2", "com.lansaria.gembox.inapp2", false));
			inapList.add(new InApp("com.lansaria.gembox.inapp3", "com.lansaria.gembox.inapp3", "com.lansaria.gembox.inapp3", false));
			inapList.add(new InApp("com.lansaria.gembox.inapp4", "com.lansaria.gembox.inapp4", "com.lansaria.gembox.inapp4", false));
			
			// From here on, the first argument is the shared base id while the second and third
			// carry the suffixed id, so com.lansaria.gembox.inapp1 is the first argument of eleven
			// entries (one plain, nine numbered, one wizzo) and a lookup on that argument alone is
			// not unique.
			inapList.add(new InApp("com.lansaria.gembox.inapp1", "com.lansaria.gembox.inapp1.s1", "com.lansaria.gembox.inapp1.s1", false));
			inapList.add(new InApp("com.lansaria.gembox.inapp2", "com.lansaria.gembox.inapp2.s1", "com.lansaria.gembox.inapp2.s1", false));
			inapList.add(new InApp("com.lansaria.gembox.inapp3", "com.lansaria.gembox.inapp3.s1", "com.lansaria.gembox.inapp3.s1", false));
			inapList.add(new InApp("com.lansaria.gembox.inapp4", "com.lansaria.gembox.inapp4.s1", "com.lansaria.gembox.inapp4.s1", false));
			
			inapList.add(new InApp("com.lansaria.gembox.inapp1", "com.lansaria.gembox.inapp1.s2", "com.lansaria.gembox.inapp1.s2", false));
			inapList.add(new InApp("com.lansaria.gembox.inapp2", "com.lansaria.gembox.inapp2.s2", "com.lansaria.gembox.inapp2.s2", false));
			inapList.add(new InApp("com.lansaria.gembox.inapp3", "com.lansaria.gembox.inapp3.s2", "com.lansaria.gembox.inapp3.s2", false));
			inapList.add(new InApp("com.lansaria.gembox.inapp4", "com.lansaria.gembox.inapp4.s2", "com.lansaria.gembox.inapp4.s2", false));
			
			inapList.add(new InApp("com.lansaria.gembox.inapp1", "com.lansaria.gembox.inapp1.s3", "com.lansaria.gembox.inapp1.s3", false));
			inapList.add(new InApp("com.lansaria.gembox.inapp2", "com.lansaria.gembox.inapp2.s3", "com.lansaria.gembox.inapp2.s3", false));
			inapList.add(new InApp("com.lansaria.gembox.inapp3", "com.lansaria.gembox.inapp3.s3", "com.lansaria.gembox.inapp3.s3", false));
			inapList.add(new InApp("com.lansaria.gembox.inapp4", "com.lansaria.gembox.inapp4.s3", "com.lansaria.gembox.inapp4.s3", false));
			
			inapList.add(new InApp("com.lansaria.gembox.inapp1", "com.lansaria.gembox.inapp1.s4", "com.lansaria.gembox.inapp1.s4", false));
			inapList.add(new InApp("com.lansaria.gembox.inapp2", "com.lansaria.gembox.inapp2.s4", "com.lansaria.gembox.inapp2.s4", false));
			inapList.add(new InApp("com.lansaria.gembox.inapp3", "com.lansaria.gembox.inapp3.s4", "com.lansaria.gembox.inapp3.s4", false));
			inapList.add(new InApp("com.lansaria.gembox.inapp4", "com.lansaria.gembox.inapp4.s4", "com.lansaria.gembox.inapp4.s4", false));
			
			inapList.add(new InApp("com.lansaria.gembox.inapp1", "com.lansaria.gembox.inapp1.s5", "com.lansaria.gembox.inapp1.s5", false));
			inapList.add(new InApp("com.lansaria.gembox.inapp2", "com.lansaria.gembox.inapp2.s5", "com.lansaria.gembox.inapp2.s5", false));
			inapList.add(new InApp("com.lansaria.gembox.inapp3", "com.lansaria.gembox.inapp3.s5", "com.lansaria.gembox.inapp3.s5", false));
			inapList.add(new InApp("com.lansaria.gembox.inapp4", "com.lansaria.gembox.inapp4.s5", "com.lansaria.gembox.inapp4.s5", false));
			
			inapList.add(new InApp("com.lansaria.gembox.inapp1", "com.lansaria.gembox.inapp1.s6", "com.lansaria.gembox.inapp1.s6", false));
			inapList.add(new InApp("com.lansaria.gembox.inapp2", "com.lansaria.gembox.inapp2.s6", "com.lansaria.gembox.inapp2.s6", false));
			inapList.add(new InApp("com.lansaria.gembox.inapp3", "com.lansaria.gembox.inapp3.s6", "com.lansaria.gembox.inapp3.s6", false));
			inapList.add(new InApp("com.lansaria.gembox.inapp4", "com.lansaria.gembox.inapp4.s6", "com.lansaria.gembox.inapp4.s6", false));
			
			inapList.add(new InApp("com.lansaria.gembox.inapp1", "com.lansaria.gembox.inapp1.s7", "com.lansaria.gembox.inapp1.s7", false));
			inapList.add(new InApp("com.lansaria.gembox.inapp2", "com.lansaria.gembox.inapp2.s7", "com.lansaria.gembox.inapp2.s7", false));
			inapList.add(new InApp("com.lansaria.gembox.inapp3", "com.lansaria.gembox.inapp3.s7", "com.lansaria.gembox.inapp3.s7", false));
			inapList.add(new InApp("com.lansaria.gembox.inapp4", "com.lansaria.gembox.inapp4.s7", "com.lansaria.gembox.inapp4.s7", false));
			
			inapList.add(new InApp("com.lansaria.gembox.inapp1", "com.lansaria.gembox.inapp1.s8", "com.lansaria.gembox.inapp1.s8", false));
			inapList.add(new InApp("com.lansaria.gembox.inapp2", "com.lansaria.gembox.inapp2.s8", "com.lansaria.gembox.inapp2.s8", false));
			inapList.add(new InApp("com.lansaria.gembox.inapp3", "com.lansaria.gembox.inapp3.s8", "com.lansaria.gembox.inapp3.s8", false));
			inapList.add(new InApp("com.lansaria.gembox.inapp4", "com.lansaria.gembox.inapp4.s8", "com.lansaria.gembox.inapp4.s8", false));
			
			inapList.add(new InApp("com.lansaria.gembox.inapp1", "com.lansaria.gembox.inapp1.s9", "com.lansaria.gembox.inapp1.s9", false));
			inapList.add(new InApp("com.lansaria.gembox.inapp2", "com.lansaria.gembox.inapp2.s9", "com.lansaria.gembox.inapp2.s9", false));
			inapList.add(new InApp("com.lansaria.gembox.inapp3", "com.lansaria.gembox.inapp3.s9", "com.lansaria.gembox.inapp3.s9", false));
			inapList.add(new InApp("com.lansaria.gembox.inapp4", "com.lansaria.gembox.inapp4.s9", "com.lansaria.gembox.inapp4.s9", false));
		}


		// Added outside the braces above, which only group statements and declare nothing, so
		// these adds behave the same as those inside them.
		inapList.add(new InApp("com.lansaria.gembox.inapp1", "com.lansaria.gembox.inapp1.wizzo", "com.lansaria.gembox.inapp1.wizzo", false));
		inapList.add(new InApp("com.lansaria.gembox.inapp2", "com.lansaria.gembox.inapp2.wizzo", "com.lansaria.gembox.inapp2.wizzo", false));
		inapList.add(new InApp("com.lansaria.gembox.inapp3", "com.lansaria.gembox.inapp3.wizzo", "com.lansaria.gembox.inapp3.wizzo", false));
		inapList.add(new InApp("com.lansaria.gembox.inapp4", "com.lansaria.gembox.inapp4.wizzo", "com.lansaria.gembox.inapp4.wizzo", false));



		// 48 entries: 4 sale, 4 plain, 36 numbered (s1 to s9 for each of inapp1 to inapp4) and 4
		// wizzo.
		return inapList;
	}
}
