/*
 * Shows the SMS credit packages, sends the purchase SMS, redeems codes and keeps the in-game
 * balance that purchase spends. The constructor reads package data from sms.ini, then lets
 * application properties override it when the JAR size property parses to a positive number.
 * buildMenu turns that data into the list dialog, and must run before the list state is shown or
 * purchase is called, since both use the dialog and balance label directly. onStep and paint
 * dispatch on three states: 0 is the missing-funds menu, 1 the package list and 2 the code entry
 * run by the GameController. fire receives numbered commands, and save/load persist the balance
 * and the redeemed codes.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.midlet.MIDlet;

import phone.Midlet;

/**
 * SMS purchase screen
 */
public final class SmsPurchaseScreen extends BaseScreen
{
	
	/**
	 * Codes that have already been redeemed
	 */
	private String[] purchasedItems = new String[3];
	
	/**
	 * Holds a key name, not a number: the numbers are looked up under this name and under it with
	 * "2" and "3" appended, and smsContent and smsPrice work the same way.
	 */
	private String smsNumber = null;
	
	private String smsContent = null;
	
	private String smsPrice = null;
	
	private GameController process = null;
	
	/**
	 * Per-package SMS data; index i here, in smsContents, prices and providerClasses all describe
	 * one package, and buildMenu moves them together.
	 */
	private String[] smsNumbers = { "", "", "" };
	
	private String[] smsContents = { "", "", "" };
	
	/**
	 * The text "0" marks a package as absent; buildMenu compares against String.valueOf(0).
	 */
	private String[] prices = { "0", "0", "0" };
	
	/**
	 * Credits granted by each package
	 */
	int[] providerClasses = { 0, 0, 0 };
	
	/**
	 * Current balance
	 */
	int balance = 0;
	
	/**
	 * Last amount passed to purchase, kept even when it fails so the missing-funds text and
	 * command 4 can compare it with the balance.
	 */
	private int price = 0;
	
	/**
	 * Percentage bonus added to the larger packages at the end of the constructor.
	 */
	private int purpose = 0;
	
	/**
	 * If true, the pending purchase is confirmed again after a code is redeemed
	 */
	boolean active = false;
	
	private String currency = null;
	
	/**
	 * If true back currency is used otherwise front currency
	 */
	private boolean backCurrency = true;
	
	/**
	 * Internal multiplier
	 */
	private int multiplier = 0;
	
	/**
	 * One entry per list row, with the code-entry row, if any, last.
	 */
	private String[] itemLabels = null;
	
	private String[] itemDescriptions = null;
	
	/**
	 * Icon index for each list item
	 */
	private int[] itemStates = null;
	
	/**
	 * Index of the code entry item, or -1 if there is none
	 */
	private byte codeItemIndex = 0;
	
	/**
	 * Rebuilt by every buildMenu call.
	 */
	ListPanel dialog = null;
	
	/**
	 * Created each time state 0 is entered.
	 */
	private MenuItem menu = null;
	
	/**
	 * Info about balance
	 */
	TextLabel balanceText = null;
	
	/**
	 * List of choices
	 */
	GridSelector purseList = null;
	
	private TextLabel priceText = null;
	
	private TextLabel descriptionText = null;
	
	/**
	 * Every getRequired key must exist in sms.ini; optional keys only replace a default when their
	 * value is present.
	 */
	public SmsPurchaseScreen( int id, GameController process )
	{
		super( 0, 0, Config.screenWidth, Config.screenHeight, id );
		this.process = process;
		
		// default values from sms.ini
		IniFile ini = IniFile.load( "sms.ini", ':' );
		
		smsNumber =  ini.getRequired( "Property-SMS-Number" );
		smsContent = ini.getRequired( "Property-SMS-Content" );
		smsPrice =   ini.getRequired( "Property-SMS-Price" );
		
		// Prices for the three packages are read under smsPrice, smsPrice + "2" and smsPrice + "3"
		// and stored lowercased.
		String currencyProperty =	ini.getRequired(smsPrice);
		prices[0] = currencyProperty.toLowerCase();
		currencyProperty =	ini.getRequired(smsPrice + "2");
		prices[1] = currencyProperty.toLowerCase();
		currencyProperty =	ini.getRequired(smsPrice + "3");
		prices[2] = currencyProperty.toLowerCase();
		
		// Only the first number is required; a missing second or third number stays "".
		String number = ini.getRequired( smsNumber );
		smsNumbers[0] = number;
		
		String otherNumber = ini.get( smsNumber + "2" );
		if( otherNumber != null && otherNumber != "" ) {
			smsNumbers[1] = otherNumber;
		}
		otherNumber = ini.get( smsNumber + "3" );
		if( otherNumber != null && otherNumber != "" ) {
			smsNumbers[2] = otherNumber;
		}
		
		// All three contents start as the first one, so a package without its own text shares it.
		String text = ini.getRequired( smsContent );
		smsContents[0] = text;
		smsContents[1] = text;
		smsContents[2] = text;
		
		String otherText = ini.get( smsContent + "2" );
		if( otherText != null && otherText != "" ) {
			smsContents[1] = otherText;
		}
		otherText = ini.get( smsContent + "3" );
		if( otherText != null && otherText != "" ) {
			smsContents[2] = otherText;
		}
		
		// A missing second or third package keeps 0 credits.
		String providerClass = ini.getRequired( "Provider-Class" );
		providerClasses[0] = Integer.parseInt(providerClass);
		providerClass = ini.get( "Provider-Class2" );
		if( providerClass != null && providerClass != "" ) {
			providerClasses[1] = Integer.parseInt(providerClass);
		}
		providerClass = ini.get( "Provider-Class3" );
		if( providerClass != null && providerClass != "" ) {
			providerClasses[2] = Integer.parseInt(providerClass);
		}
		
		String balanceText = ini.getRequired( "Ingame-Balance" );
		balance = Integer.parseInt(balanceText);
		
		// get promotion purpose
		String purposeProperty = ini.getRequired( "Ingame-Purpose" );
		purpose = Integer.parseInt(purposeProperty);
		
		String currencyText = ini.getRequired( "Ingame-Currency" );
		currency = currencyText;
		
		String backCurrencyText = ini.getRequired( "Ingame-BackCurrency" );
		// Only the exact text "1" selects the back position.
		backCurrency = backCurrencyText.equals("1");
		
		String multiplierText = ini.getRequired( "Ingame-Multiplying" );
		multiplier = Integer.parseInt(multiplierText);
		
		// replace defaults here
		String jarSize = ( ( MIDlet ) Midlet.instance ).getAppProperty( "MIDlet-Jar-Size" );
		// size stays -1 when the property is missing or not a number, and then all overrides below
		// are skipped.
		int size = -1;
		try	{
			size = Integer.parseInt( jarSize );
		} catch( Exception e ) { }
		if( size > 0 ) {
			
			// The key names are replaced first, so the number, content and price lookups below use
			// the overridden names.
			String propertyNumber = ( ( MIDlet ) Midlet.instance ).getAppProperty( "Property-SMS-Number" );
			if( propertyNumber != null && propertyNumber != "" ) {
				smsNumber = propertyNumber;
			}
			
			String propertyContent = ( ( MIDlet ) Midlet.instance ).getAppProperty( "Property-SMS-Content" );
			if( propertyContent != null && propertyContent != "" ) {
				smsContent = propertyContent;
			}
			
			String propertyPrice = ( ( MIDlet ) Midlet.instance ).getAppProperty( "Property-SMS-Price" );
			if( propertyPrice != null && propertyPrice != "" ) {
				smsPrice = propertyPrice;
			}
			
			// numbers in the JAD are masked with the JAR size
			String numberProperty = ( ( MIDlet ) Midlet.instance ).getAppProperty( smsNumber );
			if( numberProperty != null && numberProperty != "" ) {
				// The stored value is decoded as (value + 54321) XOR (size << 2) and kept as
				// decimal text; a non-numeric value throws out of the constructor.
				numberProperty = "" + ((Integer.parseInt(numberProperty) + 54321) ^ (size << 2)); 
				smsNumbers[0] = numberProperty;
			}
			
			String otherNumberProperty = ( ( MIDlet ) Midlet.instance ).getAppProperty( smsNumber + "2" );
			if( otherNumberProperty != null && otherNumberProperty != "" ) {
				otherNumberProperty = "" + ((Integer.parseInt(otherNumberProperty) + 54321) ^ (size << 2)); 
				smsNumbers[1] = otherNumberProperty;
			}
			
			otherNumberProperty = ( ( MIDlet ) Midlet.instance ).getAppProperty( smsNumber + "3" );
			if( otherNumberProperty != null && otherNumberProperty != "" ) {
				otherNumberProperty = "" + ((Integer.parseInt(otherNumberProperty) + 54321) ^ (size << 2)); 
				smsNumbers[2] = otherNumberProperty;
			}
			
			String contentProperty = ( ( MIDlet ) Midlet.instance ).getAppProperty( smsContent );
			// One content property replaces the text of all three packages.
			if( contentProperty != null && contentProperty != "" ) {
				smsContents[0] = contentProperty;
				smsContents[1] = contentProperty;
				smsContents[2] = contentProperty;
			}
			
			String priceProperty = ( ( MIDlet ) Midlet.instance ).getAppProperty( smsPrice );
			if( priceProperty != null && priceProperty != "" ) {
				prices[0] = priceProperty.toLowerCase();
			}
			
			priceProperty = ( ( MIDlet ) Midlet.instance ).getAppProperty( smsPrice + "2" );
			if( priceProperty != null && priceProperty != "" ) {
				prices[1] = priceProperty.toLowerCase();
			}
			
			priceProperty = ( ( MIDlet ) Midlet.instance ).getAppProperty( smsPrice + "3" );
			if( priceProperty != null && priceProperty != "" ) {
				prices[2] = priceProperty.toLowerCase();
			}
			
			// package sizes in the JAD are masked
			String classProperty = ( ( MIDlet ) Midlet.instance ).getAppProperty( "Provider-Class" );
			if( classProperty != null && classProperty != "" ) {
				// These values are decoded with XOR 23199 before the bonus below is applied.
				providerClasses[0] = Integer.parseInt( classProperty ) ^ 23199;
			}
			classProperty = ( ( MIDlet ) Midlet.instance ).getAppProperty( "Provider-Class2" );
			if( classProperty != null && classProperty != "" ) {
				providerClasses[1] = Integer.parseInt( classProperty ) ^ 23199;
			}
			classProperty = ( ( MIDlet ) Midlet.instance ).getAppProperty( "Provider-Class3" );
			if( classProperty != null && classProperty != "" ) {
				providerClasses[2] = Integer.parseInt( classProperty ) ^ 23199;
			}
			
			String currencyProperty1 = ( ( MIDlet ) Midlet.instance ).getAppProperty( "Ingame-Currency" );
			if( currencyProperty1 != null && currencyProperty1 != "" ) {
				currency = currencyProperty1;
			}
			
			String backCurrencyProperty = ( ( MIDlet ) Midlet.instance ).getAppProperty( "Ingame-BackCurrency" );
			if( backCurrencyProperty != null && backCurrencyProperty != "" ) {
				backCurrency = backCurrencyProperty.equals("1");
			}
			
			String multiplierProperty = ( ( MIDlet ) Midlet.instance ).getAppProperty( "Ingame-Multiplying" );
			if( multiplierProperty != null && multiplierProperty != "" ) {
				// Only this parse is guarded; an unparsable value keeps the multiplier from
				// sms.ini.
				try {
					multiplier = Integer.parseInt( multiplierProperty );
				} catch( Exception e ) { }
			}
			
		}
		
		// add the promotion bonus to the two larger packages
		if( purpose > 0 ) {
			// The six branches cover each strict ordering, so any tie means no bonus. Example:
			// credits 100, 200, 300 with purpose 10 give 100, 220 and 360, the largest getting
			// twice the percentage.
			if( providerClasses[0] < providerClasses[1] && providerClasses[1] < providerClasses[2] ) {
				providerClasses[1] += providerClasses[1] * purpose / 100;
				providerClasses[2] += providerClasses[2] * ( purpose << 1 ) / 100;
			} else if( providerClasses[0] < providerClasses[2] && providerClasses[2] < providerClasses[1] ) {
				providerClasses[2] += providerClasses[2] * purpose / 100;
				providerClasses[1] += providerClasses[1] * ( purpose << 1 ) / 100;
			} else if( providerClasses[1] < providerClasses[0] && providerClasses[0] < providerClasses[2] ) {
				providerClasses[0] += providerClasses[0] * purpose / 100;
				providerClasses[2] += providerClasses[2] * ( purpose << 1 ) / 100;
			} else if( providerClasses[1] < providerClasses[2] && providerClasses[2] < providerClasses[0] ) {
				providerClasses[2] += providerClasses[2] * purpose / 100;
				providerClasses[0] += providerClasses[0] * ( purpose << 1 ) / 100;
			} else if( providerClasses[2] < providerClasses[0] && providerClasses[0] < providerClasses[1] ) {
				providerClasses[0] += providerClasses[0] * purpose / 100;
				providerClasses[1] += providerClasses[1] * ( purpose << 1 ) / 100;
			} else if( providerClasses[2] < providerClasses[1] && providerClasses[1] < providerClasses[0] ) {
				providerClasses[1] += providerClasses[1] * purpose / 100;
				providerClasses[0] += providerClasses[0] * ( purpose << 1 ) / 100;
			}
		}
		
	}
	
	/**
	 * Compacts the packages, builds one list row per priced package plus a code row while a
	 * redemption slot is free, and creates the dialog with balance, package grid, price,
	 * description and buy controls.
	 */
	public void buildMenu()
	{
		byte count;
		// priced packages move to the front, so a place in the list is the package's index
		int priced = 0;
		for( int i = 0; i < prices.length; ++i )
		{
			if( !prices[i].equals( String.valueOf( 0 ) ) )
			{
				// Example: prices {"0","5","7"} become {"5","7","0"}; only the vacated price is
				// reset, so the other arrays keep stale values in unused slots.
				prices[ priced ] = prices[i];
				smsNumbers[ priced ] = smsNumbers[i];
				smsContents[ priced ] = smsContents[i];
				providerClasses[ priced ] = providerClasses[i];
				if( priced++ < i ) prices[i] = String.valueOf( 0 );
			}
		}
		// compute total count of items
		int items = 0;
		boolean noItems = true;
		for( int i = 0; i < prices.length; ++i )
		{
			if( !prices[i].equals( String.valueOf( 0 ) ) )
			{
				items++;
				noItems = false;
			}
		}
		// Returns before purseList, the item arrays and codeItemIndex are set.
		if( noItems )
		{
			// no priced packages
			dialog = new ListPanel(this, Game.currentFont, StringKeys.PURCHASE_TITLE, spriteIndex );
			dialog.addItem(new TextLabel( new WrappedText( StringKeys.NO_OFFERS ), 0 ) );
			dialog.handleAction( StringKeys.CLOSE, 0 );
			return;
		}
		// check if there is at least one null value
		boolean hasEmptyItems = false;
		// A code row is offered while any of the three redemption slots is empty.
		for( int i = 0; i < purchasedItems.length; ++i )
		{
			if( purchasedItems[i] == null )
			{
				hasEmptyItems = true;
			}
		}
		if( hasEmptyItems )
		{
			items++;
		}
		itemLabels = new String[ items ];
		itemDescriptions = new String[ items ];
		itemStates = new int[ items ];
		count = 0;
		for( int i = 0; i < prices.length; ++i )
		{
			if( !prices[i].equals( String.valueOf( 0 ) ) )
			{
				// The label shows the credits through formatPrice, the description shows the price
				// text as configured.
				itemLabels[ count ] = "+" + formatPrice( providerClasses[i] ) + " *";
				itemDescriptions[ count ] = "* " + prices[i];
				count++;
			}
		}
		// less counts packages with strictly fewer credits, so the smallest gets icon 2, the next
		// icon 1, the rest icon 0; credits 50, 100, 200 give icons 2, 1, 0.
		for( int i = 0; i < count; ++i )
		{
			int less = 0;
			for( int j = 0; j < count; ++j )
			{
				if( (i != j) && (providerClasses[i] > providerClasses[j]) ) less++;
			}
			if( less == 0 )
			{
				itemStates[ i ] = 2;
			}
			else if( less == 1 )
			{
				itemStates[ i ] = 1;
			}
			else
			{
				itemStates[ i ] = 0;
			}
		}
		if( hasEmptyItems )
		{
			// The code row always shows 10, matching the balance += 10 on redemption, and uses
			// icon 3.
			itemLabels[ count ] = "+" + formatPrice( 10 );
			itemDescriptions[ count ] = new WrappedText( Game.currentFont, StringKeys.ENTER_CODE ).toString();
			codeItemIndex = count;
			itemStates[ count ] = 3;
		}
		else
		{
			codeItemIndex = -1;
		}
		
		dialog = new ListPanel(this, Game.currentFont, StringKeys.PURCHASE_TITLE, spriteIndex );
		
		dialog.handleAction( StringKeys.CLOSE, 0 );
		
		String balanceString = ( new WrappedText( Game.currentFont, StringKeys.BALANCE ) ).toString() + ' ' + formatPrice( balance );
		balanceText = new TextLabel( new WrappedText( balanceString ), 0 );
		balanceText.layoutFlags = 20;
		dialog.addItem( balanceText );
		
		purseList = new GridSelector( new Sprite("purse.bin"), itemStates, 1, itemStates.length, new WrappedText( StringKeys.PACKAGES ), 1, 2 );
		purseList.layoutFlags = 20;
		dialog.addItem( purseList );
		
		// The price and description start with row 0; fire command 2 replaces them with the
		// selected row's text.
		priceText = new TextLabel( new WrappedText( itemLabels[0] ), 0 );
		priceText.layoutFlags = 20;
		dialog.addItem( priceText );
		
		dialog.addItem(new ProgressBar( 90, 0 ) );
		
		descriptionText = new TextLabel( new WrappedText( itemDescriptions[0] ), 0 );
		descriptionText.layoutFlags = 12;
		dialog.addItem( descriptionText );
		dialog.addItem(new Slider( new WrappedText( StringKeys.BUY ), new WrappedText( StringKeys.BACK ), 1, 0 ) );
	}
	
	/**
	 * Clearing active makes a later code acceptance offer command 5, which only closes the popup.
	 */
	public final void onShow()
	{
		setState( 1 );
		active = false;
	}
	
	/**
	 * Setting active makes a code acceptance offer command 4, which re-checks the pending price.
	 */
	public final void onHide()
	{
		setState( 0 );
		active = true;
	}
	
	protected final void onStep()
	{
		if( super.state == 0 )
		{
			if( stateEntered )
			{
				// Built once per entry into state 0; with price 30 and balance 12 the message
				// shows formatPrice(18).
				menu = new MenuItem(this );
				menu.setLeft(new WrappedText( StringKeys.TOP_UP ), 3 );
				menu.setRight(new WrappedText( StringKeys.RETURN ), 0 );
				WrappedText message = new WrappedText( StringKeys.MISSING_FUNDS_PREFIX );
				message.appendString( ' ' + formatPrice( price - balance ) );
				message.appendText( new WrappedText( StringKeys.MISSING_FUNDS_SUFFIX ) );
				menu.setDecoration(message );
			}
			
			menu.handleTouch();
			if( menu.needsRepaint() )
			{
				requestRepaint();
			}
		} else if( super.state == 1 ) {
			
			dialog.processInput();
			if( dialog.needsRepaint() )
			{
				requestRepaint();
			}
			
		} else if( super.state == 2 ) {
			
			process.update();
			if( process.needsRepaint() )
			{
				requestRepaint();
			}
			// Once the code entry finishes, a dirty result is read as a code; a code already
			// stored is ignored, and the screen returns to state 1 either way.
			if( process.finished )
			{
				if ( process.dirty )
				{
					TextFieldItem response = process.numberField;
					String code = response.value.toString();
					
					// check if such code already exists
					boolean add = true;
					for( int i = 0; i < purchasedItems.length; ++i )
					{
						if( purchasedItems[i] != null && purchasedItems[i].equals( code ) )
						{
							add = false;
						}
					}
					if( add )
					{
						for( int i = 0; i < purchasedItems.length; ++i )
						{
							// Codes fill the first free slot, which keeps the filled slots at the
							// front as save expects.
							if( purchasedItems[ i ] == null )
							{
								purchasedItems[ i ] = code;
								balance += 10;
								Midlet.stopEngine();
								// Rebuilding updates the balance label and drops the code row once
								// all three slots are used.
								buildMenu();
								dialog.showMenu( StringKeys.CODE_ACCEPTED_TITLE, StringKeys.CODE_ACCEPTED_TEXT, active ? 4 : 5, -1, -1);
								break;
							}
						}
					}
				}
				changeState( 1 );
			}
		}
	}
	
	public final void fire( Object src, int command )
	{
		if( command == 0 )
		{
			finished = true;
		} else if( command == 1 ) {
			
			int index = purseList.selected;
			// Because buildMenu compacts the packages, a list row is also the package index used
			// below.
			if( index == codeItemIndex )
			{
				process.advance();
				changeState( 2 );
			}
			else
			{
				dialog.showMenu( StringKeys.SENDING_SMS, -1, 5, -1, -1 );
				
				// The SMS is prepared here and the StartupTask runs on its own thread, so onStep
				// keeps running while it works.
				SmsSender.init(smsNumbers[index], smsContents[index]);
				
				StartupTask task = new StartupTask( this );
				Thread thread = new Thread( task );
				thread.start();
			}
		}
		else if( command == 2 )
		{
			descriptionText.setText( itemDescriptions[ purseList.selected ] );
			priceText.setText( itemLabels[ purseList.selected ] );
			dialog.relayout();
		}
		else if( command == 3 )
		{
			changeState( 1 );
		}
		else if( command == 4 )
		{
			dialog.closeMenu();
			// The stored price is checked again but not deducted here: still short returns to the
			// missing-funds state, otherwise the screen finishes with the purchase approved.
			if( balance < price )
			{
				changeState( 0 );
			}
			else
			{
				finished = true;
				GameState.purchaseApproved = true;
			}
		}
		else if( command == 5 )
		{
			dialog.closeMenu();
		}
	}
	
	public final void paint( GraphicsContext g )
	{
		if( super.state == 0 )
		{
			if( menu != null )
			{
				menu.paint( g );
			}
		}
		else if( super.state == 1 )
		{
			dialog.paint( g );
		}
		else if( super.state == 2 )
		{
			process.paint( g );
		}
	}
	
	/**
	 * Writes the balance, the count of filled slots and each code; counting stops at the first
	 * empty slot.
	 */
	public final void save( DataOutputStream os )
	throws IOException
	{
		os.writeInt( balance );
		
		byte count = 0;
		
		for( int i = 0; i < purchasedItems.length; ++i )
		{
			if( purchasedItems[i] != null ) count++; else break;
		}
		
		os.writeByte( count );
		
		for( int i = 0; i < count; ++i )
		{
			os.writeUTF( purchasedItems[i] );
		}
		
	}
	
	public final void load( DataInputStream in )
	throws IOException
	{
		balance = in.readInt();
		// A fresh array drops any codes held before loading; a stored count above 3 throws
		// ArrayIndexOutOfBoundsException.
		purchasedItems = new String[ 3 ];
		
		byte count = in.readByte();
		
		for( int i = 0; i < count; ++i )
		{
			purchasedItems[i] = in.readUTF();
		}
	}
	
	/**
	 * Deducts only when the balance covers price and then refreshes the balance label, so
	 * buildMenu must have run.
	 */
	public final boolean purchase( int price )
	{
		this.price = price;
		if( balance < this.price )
		{
			return false;
		}
		balance = balance - this.price;
		balanceText.setText( ( new WrappedText( Game.currentFont, StringKeys.BALANCE ) ).toString() + ' ' + formatPrice( balance ) );
		dialog.relayout();
		return true;
	}
	
	public final String formatPrice( int price )
	{
		// The scaled value is read as hundredths: multiplier 50 and price 7 give 350, shown as
		// "3.50"; multiplier 100 gives 700, shown as "7" because no decimals are added when the
		// multiplier is a multiple of 100.
		price *= multiplier;
		StringBuffer sb = new StringBuffer();
		// With the front position the currency comes first, after a leading space.
		sb.append( (backCurrency? "" : (" " + currency)) + (price / 100) );
		if( (multiplier % 100 ) != 0 )
		{
			// Pads single-digit hundredths, so 305 becomes "3.05".
			sb.append( "." + ( price % 100 < 10 ? "0" : "" ) + ( price % 100 ) );
		}
		sb.append( backCurrency? (" " + currency) : "" );
		return sb.toString();
	}
	
}
