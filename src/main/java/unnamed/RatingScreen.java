package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import phone.Midlet;

public final class RatingScreen extends BaseScreen implements Runnable {
   public static int seriesId = 0;
   public static int avatarsId = 100;
   /** The ratings server; config.ini's ratings_url replaces it. */
   public static String serverUrl = "http://ratings.example:8080/ratings";
   private static int clientVersion = 1;
   private static int rankOffset = 0;
   private static int entryCount = 0;
   private static HttpConnection req = null;
   private static int pendingAction = 0;
   private static int resultCode = 0;
   private static int state = 0;
   private static byte[] requestBody = null;
   private static byte[] responseBody = null;
   private static boolean busy = false;
   private static long httpStarted = 0L;
   private static boolean reservedFlag = false;
   private static int returnScreen = 0;
   private static ScrollList mainMenu = null;
   private static ListPanel profileForm = null;
   private static TextFieldItem nameField = null;
   private static TextFieldItem passwordField = null;
   private static TextFieldItem ageField = null;
   private static ChoiceSpinner genderChoice = null;
   private static ListPanel avatarForm = null;
   private static ScrollList settingsMenu = null;
   private static ListPanel rankingsForm = null;
   private static ListPanel resultForm = null;
   private static WrappedText nameText = null;
   private static int avatarFrame = 0;
   private GameScreen player = null;
   private static String[] names = new String[11];
   private static String[] codes = new String[1];
   private static short[] ages = new short[11];
   private static boolean[] maleFlags = new boolean[1];
   private static int[] entryIds = new int[11];
   private static int[] avatarFrames = new int[11];
   private static int[] progress = new int[11];
   private static int[] levels = new int[11];
   private static int[] flagBits = new int[11];
   private static boolean[] extraFlags = new boolean[1];
   private static boolean[] shownFlags = new boolean[1];
   private static int slot = 0;
   private static int avatarVersion = 0;
   private static byte[] avatarBytes = null;
   private static Sprite avatarScreen = null;
   private static Sprite medalGrid = null;
   private static int avatarCols = 0;
   private static int avatarRows = 0;
   private static int avatarCount = 0;
   private static String noticeUrl = "";
   private static String noticeText = "";
   private static boolean welcomeShown = true;
   private static boolean submitting = false;
   private static boolean sendPending = false;

   public final void buildScreens() {
      this.buildMainMenu();
      settingsMenu = new ScrollList(this, Game.currentFont, spriteIndex);
      settingsMenu.setPendingValue(StringKeys.backLabel, 6);
      settingsMenu.addItem(StringKeys.rankings82Label, 7);
      settingsMenu.addItem(StringKeys.rankings83Label, 8);
      settingsMenu.addItem(StringKeys.rankings80Label, 9);
      profileForm = new ListPanel(this, Game.currentFont, StringKeys.profileLabel, spriteIndex);
      profileForm.handleAction(StringKeys.backLabel, 6);
      nameField = new TextFieldItem(new WrappedText(StringKeys.nameLabel), new WrappedText(-1), (new WrappedText(StringKeys.nameLabel)).toString(), 8, (byte)1, new WrappedText(StringKeys.editLabel), 0);
      nameField.setText(names[0]);
      profileForm.addItem(nameField);
      passwordField = new TextFieldItem(new WrappedText(StringKeys.passwordLabel), new WrappedText(-1), (new WrappedText(StringKeys.passwordLabel)).toString(), 8, (byte)1, new WrappedText(StringKeys.editLabel), 0);
      profileForm.addItem(passwordField);
      ageField = new TextFieldItem(new WrappedText(StringKeys.ageLabel), new WrappedText(-1), (new WrappedText(StringKeys.ageLabel)).toString(), 2, (byte)3, new WrappedText(StringKeys.editLabel), 0);
      if(ages[0] > 0) {
         ageField.setText(String.valueOf(ages[0]));
      }

      profileForm.addItem(ageField);
      WrappedText[] options = new WrappedText[]{new WrappedText(StringKeys.maleLabel), new WrappedText(StringKeys.femaleLabel)};
      genderChoice = new ChoiceSpinner(new WrappedText(StringKeys.genderLabel), options, maleFlags[0]?0:1, -1, 0);
      genderChoice.layoutFlags = 20;
      profileForm.addItem(genderChoice);
      profileForm.addItem(new Slider(new WrappedText(StringKeys.profileLabel), new WrappedText(StringKeys.selectLabel), 15, 0));
      medalGrid = new Sprite("medals.bin");
   }

   private void buildMainMenu() {
      mainMenu = new ScrollList(this, Game.currentFont, spriteIndex);
      mainMenu.setPendingValue(StringKeys.backLabel, 0);
      nameText = new WrappedText(Game.currentFont, names[0]);
      nameText.layout(width);
      if(entryIds[0] == 0) {
         mainMenu.addItem(StringKeys.profileLabel, 1);
      }

      mainMenu.addItem(StringKeys.avatarLabel, 2);
      mainMenu.addItem(StringKeys.sendScoreLabel, 3);
      mainMenu.addItem(StringKeys.rankingsLabel, 4);
      mainMenu.addItem(StringKeys.topPlayersLabel, 5);
   }

   private static void closeConnection() {
      try {
         if(req != null) {
            req.close();
         }

         req = null;
      } catch (Exception e) {
         resultCode = 110;
      }

      resultCode = 120;
      busy = false;
   }

   public final void resetScreen() {
      super.setState(0);
   }

   protected final void onStep() {
      if(!submitting) {
         if(welcomeShown && !sendPending && !busy && resultCode == 0 && !noticeUrl.equals("") && !noticeText.equals("")) {
            KeyState.releaseLastKey();
            returnScreen = super.state;
            resultForm = new ListPanel(this, Game.currentFont, StringKeys.messageTitle, spriteIndex);
            resultForm.handleAction(StringKeys.closeLabel, 11);
            resultForm.addItem(new TextLabel(new WrappedText(noticeText + " " + noticeUrl), 0));
            resultForm.addItem(new Slider(new WrappedText(StringKeys.openLinkLabel), new WrappedText(StringKeys.selectLabel), 10, 0));
            this.changeState(4);
            welcomeShown = false;
            submitting = true;
            return;
         }

         if(busy) {
            // Give up on a request that has been running for more than two minutes.
            if(httpStarted != 0L && System.currentTimeMillis() - httpStarted > 120000L) {
               httpStarted = 0L;
               closeConnection();
               resultCode = 130;
            }
         } else if(pendingAction != 0) {
            this.releaseScreen();
            if(resultCode != 0) {
               if(resultCode == 120) {
                  this.addToCurrent(StringKeys.cancelledMessage, StringKeys.messageTitle, 17, -1, -1);
               } else if(resultCode == 150) {
                  this.addToCurrent(StringKeys.code150Message, StringKeys.messageTitle, 17, -1, -1);
               } else {
                  this.addToCurrent(StringKeys.connectionErrorMessage, StringKeys.messageTitle, 17, StringKeys.helpLabel, 13);
               }

               if(pendingAction == 10 || pendingAction == 11) {
                  entryIds[0] = 0;
                  nameText.setText(new String());
               }

               returnScreen = 0;
            } else {
               switch(state) {
               case 0:
                  if(pendingAction != 80 && pendingAction != 82 && pendingAction != 83 && pendingAction != 81 && pendingAction != 84 && pendingAction != 85) {
                     if(pendingAction == 90 || pendingAction == 91) {
                        this.changeState(3);
                        if(avatarScreen == null || avatarScreen.image == null) {
                           this.loadRecord(true);
                        }

                        rankingsForm = new ListPanel(this, Game.currentFont, StringKeys.topPlayersLabel, spriteIndex);
                        rankingsForm.handleAction(StringKeys.backLabel, 6);
                        ScoreRow.medalSprite = medalGrid;
                        ScoreRow.avatarSprite = avatarScreen;

                        for(int row = 0; row < entryCount; ++row) {
                           rankingsForm.addItem(new ScoreRow(new WrappedText(rankOffset + row + ". "), new WrappedText(names[row + 1]), avatarFrames[row + 1], flagBits[row + 1], new WrappedText(String.valueOf(progress[row + 1]))));
                        }
                     } else {
                        this.changeState(0);
                     }
                  } else {
                     this.changeState(3);
                     if(avatarScreen == null || avatarScreen.image == null) {
                        this.loadRecord(true);
                     }

                     rankingsForm = new ListPanel(this, Game.currentFont, StringKeys.rankingsLabel, spriteIndex);
                     rankingsForm.handleAction(StringKeys.backLabel, 4);
                     ScoreRow.medalSprite = medalGrid;
                     ScoreRow.avatarSprite = avatarScreen;

                     for(int row = 0; row < entryCount; ++row) {
                        rankingsForm.addItem(new ScoreRow(new WrappedText(rankOffset + row + ". "), new WrappedText(names[row + 1]), avatarFrames[row + 1], flagBits[row + 1], new WrappedText(String.valueOf(progress[row + 1]))));
                     }
                  }
                  break;
               case 10:
                  this.addToCurrent(StringKeys.registeredMessage, StringKeys.messageTitle, 12, -1, -1);
                  if(avatarScreen == null || avatarScreen.image == null) {
                     this.loadRecord(true);
                  }

                  if(entryIds[0] == 0) {
                     break;
                  }

                  this.buildMainMenu();
                  if(avatarScreen == null || avatarScreen.image == null) {
                     returnScreen = 0;
                     break;
                  }

                  returnScreen = 2;
                  avatarFrame = 1;
                  break;
               case 20:
                  this.buildMainMenu();
                  this.addToCurrent(StringKeys.scoreSentMessage, StringKeys.messageTitle, 12, -1, -1);
                  returnScreen = 0;
                  break;
               case 40:
                  this.addToCurrent(StringKeys.avatarSavedMessage, StringKeys.messageTitle, 12, -1, -1);
                  returnScreen = 1;
                  entryIds[0] = 0;
                  nameText.setText(new String());
                  break;
               case 110:
               case 120:
                  KeyState.releaseLastKey();
                  this.sendRequest(90);
                  return;
               case 210:
                  this.addToCurrent(StringKeys.code210Message, StringKeys.messageTitle, 12, -1, -1);
                  returnScreen = 0;
               }
            }

            pendingAction = 0;
            state = 0;
            resultCode = 0;
         }
      }

      switch(super.state) {
      case 0:
         if(super.stateEntered && entryIds[0] != 0) {
            avatarFrame = avatarFrames[0];
         }

         mainMenu.update();
         if(mainMenu.needsRepaint()) {
            this.requestRepaint();
         }
         break;
      case 1:
         if(super.stateEntered) {
            profileForm.closeMenu();
         }

         profileForm.processInput();
         if(profileForm.needsRepaint()) {
            this.requestRepaint();
         }
         break;
      case 2:
         avatarForm.processInput();
         if(avatarForm.needsRepaint()) {
            this.requestRepaint();
         }
         break;
      case 3:
         rankingsForm.processInput();
         if(rankingsForm.needsRepaint()) {
            this.requestRepaint();
         }
         break;
      case 4:
         resultForm.processInput();
         if(resultForm.needsRepaint()) {
            this.requestRepaint();
         }
         break;
      case 5:
         settingsMenu.update();
         if(settingsMenu.needsRepaint()) {
            this.requestRepaint();
         }
      }

   }

   private void addToCurrent(int text, int title, int action, int optionLabel, int optionAction) {
      if(super.state == 0) {
         mainMenu.setPopup(text, title, action, optionLabel, optionAction);
      } else if(super.state == 1) {
         profileForm.showMenu(text, title, action, optionLabel, optionAction);
      } else if(super.state == 2) {
         avatarForm.showMenu(text, title, action, optionLabel, optionAction);
      } else if(super.state == 3) {
         rankingsForm.showMenu(text, title, action, optionLabel, optionAction);
      } else if(super.state == 4) {
         resultForm.showMenu(text, title, action, optionLabel, optionAction);
      } else if(super.state == 5) {
         settingsMenu.setPopup(text, title, action, optionLabel, optionAction);
      }

   }

   private void releaseScreen() {
      mainMenu.popup = null;
      if(super.state == 1) {
         profileForm.closeMenu();
      } else if(super.state == 2) {
         avatarForm.closeMenu();
      } else if(super.state == 3) {
         rankingsForm.closeMenu();
      } else if(super.state == 4) {
         resultForm.closeMenu();
      } else if(super.state == 5) {
         settingsMenu.popup = null;
      }

   }

   public final void fire(Object source, int command) {
      if(command == 0) {
         finished = true;
      } else if(command == 1) {
         this.changeState(1);
      } else if(command == 2) {
         if(entryIds[0] == 0) {
            this.changeState(1);
         } else {
            if(avatarScreen == null || avatarScreen.image == null) {
               this.loadRecord(true);
            }

            if(avatarScreen != null && avatarScreen.image != null) {
               avatarFrame = avatarFrames[0];
               this.changeState(2);
            }
         }
      } else if(command == 3) {
         if(entryIds[0] != 0) {
            this.saveRecord(false);
            this.sendRequest(20);
            returnScreen = 0;
         } else {
            this.changeState(1);
         }
      } else if(command == 4) {
         this.changeState(5);
      } else if(command == 5) {
         if(entryIds[0] != 0) {
            this.sendRequest(90);
            returnScreen = 0;
         } else {
            this.changeState(1);
         }
      } else if(command == 6) {
         this.changeState(0);
      } else if(command == 7) {
         this.sendRequest(82);
      } else if(command == 8) {
         this.sendRequest(83);
      } else if(command == 9) {
         this.sendRequest(80);
      } else if(command == 10) {
         submitting = false;
         sendPending = true;
         this.saveRecord(false);
         if(Midlet.openUrl(noticeUrl)) {
            Midlet.stopEngine();
            Midlet.quit();
         } else {
            this.changeState(returnScreen);
         }
      } else if(command == 11) {
         submitting = false;
         this.changeState(returnScreen);
      } else if(command == 12) {
         this.changeState(returnScreen);
         submitting = false;
         this.releaseScreen();
      } else if(command == 13) {
         if(Midlet.openUrl("http://wap.portal.example/gprsjava/")) {
            Midlet.stopEngine();
            Midlet.quit();
         }
      } else if(command == 14) {
         closeConnection();
      } else if(command == 15) {
         if(nameField.value.toString().length() >= 3 && nameField.value.toString().length() <= 8 && passwordField.value.toString().length() >= 3 && passwordField.value.toString().length() <= 8 && ageField.value.toString().length() > 0 && ageField.value.toString().length() <= 2) {
            entryIds[0] = 0;
            names[0] = nameField.value.toString();
            codes[0] = passwordField.value.toString();

            try {
               ages[0] = Short.parseShort(ageField.value.toString());
            } catch (Exception e) {
               ages[0] = -1;
            }

            maleFlags[0] = genderChoice.selectedIndex == 0;
            this.sendRequest(11);
         } else {
            profileForm.showMenu(StringKeys.invalidProfileMessage, StringKeys.messageTitle, 18, -1, -1);
         }
      } else if(command == 18) {
         profileForm.closeMenu();
      } else if(command == 16) {
         GridMenu grid = (GridMenu)source;
         avatarFrame = grid.selected + 1;
         returnScreen = 0;
         avatarFrames[0] = avatarFrame;
         this.sendRequest(40);
      } else if(command == 17) {
         this.changeState(returnScreen);
         submitting = false;
         this.releaseScreen();
      }

   }

   public final void paint(GraphicsContext graphics) {
      switch(super.state) {
      case 0:
         mainMenu.paint(graphics);
         if(entryIds[0] != 0) {
            if(avatarScreen == null || avatarScreen.image == null) {
               this.loadRecord(true);
            }

            if(avatarScreen == null) {
               break;
            }

            avatarScreen.frameIndex = avatarFrame;
            avatarScreen.posX = super.x + (width - avatarScreen.getFrameWidth(avatarFrame) >> 1);
            avatarScreen.posY = super.y;
            avatarScreen.paint(graphics);
            nameText.draw(graphics, super.x, super.y + avatarScreen.getFrameHeight(avatarFrame), 0);
            // Count the earned medals (bits 0-7) so the row can be centered.
            int medalCount = 0;
            int bit = 8;
            while(--bit >= 0) {
               if((1 & flagBits[slot] >> bit) == 1) {
                  ++medalCount;
               }
            }

            int left = super.x + (width - medalCount * (medalGrid.getFrameWidth(medalGrid.frameIndex) + 3) >> 1);
            int drawn = 0;
            medalGrid.posY = super.y + avatarScreen.getFrameHeight(avatarFrame) + nameText.getHeight();

            for(int medal = 0; medal < 8; ++medal) {
               if((1 & flagBits[slot] >> medal) == 1) {
                  medalGrid.frameIndex = medal;
                  medalGrid.posX = left + drawn * (medalGrid.getFrameWidth(medalGrid.frameIndex) + 3);
                  medalGrid.paint(graphics);
                  ++drawn;
               }
            }

            return;
         }
         break;
      case 1:
         profileForm.paint(graphics);
         return;
      case 2:
         avatarForm.paint(graphics);
         return;
      case 3:
         rankingsForm.paint(graphics);
         break;
      case 4:
         resultForm.paint(graphics);
         return;
      case 5:
         settingsMenu.paint(graphics);
         return;
      default:
         break;
      }
   }

   public final void run() {
      resultCode = 0;
      state = 0;
      DataInputStream buffer = null;
      DataOutputStream out = null;
      resultCode = 0;

      try {
         req = (HttpConnection)Connector.open(serverUrl);
         req.setRequestMethod("POST");
         out = new DataOutputStream(req.openOutputStream());
         out.writeInt(requestBody.length);
         out.write(requestBody);
         out.write("\u0000".getBytes());
         out.flush();
         int responseCode = req.getResponseCode();
         if(responseCode != 200) {
            resultCode = 110;
         } else {
            resultCode = (buffer = req.openDataInputStream()).readInt();
         }

         if(resultCode == 0) {
            int length = buffer.readInt();
            responseBody = null;
            System.gc();
            responseBody = readBytes(buffer, length);

            this.parseResponse();
         }
      } catch (Exception e) {
         if(resultCode == 0) {
            resultCode = 110;
         }
      } finally {
         try {
            if(buffer != null) {
               buffer.close();
            }

            if(out != null) {
               out.close();
            }
         } catch (Exception e) {
            ;
         }

         try {
            if(req != null) {
               req.close();
            }
         } catch (Exception e) {
            if(resultCode == 0) {
               resultCode = 110;
            }
         }

      }

      busy = false;
   }

   private static byte[] readBytes(DataInputStream in, int length) throws IOException {
      if(length < 0) {
         throw new IOException();
      }

      ByteArrayOutputStream collected = new ByteArrayOutputStream(Math.min(length, 1024));
      byte[] chunk = new byte[Math.min(length, 1024)];
      int remaining = length;
      while(remaining > 0) {
         int count = in.read(chunk, 0, Math.min(chunk.length, remaining));
         if(count < 0) {
            throw new EOFException();
         }

         collected.write(chunk, 0, count);
         remaining -= count;
      }

      return collected.toByteArray();
   }

   private void sendRequest(int action) {
      this.addToCurrent(StringKeys.sendingMessage, -1, -1, StringKeys.cancelLabel, 14);
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream data = new DataOutputStream(bytes);

      try {
         data.writeInt(26);
         data.writeInt(action);
         switch(action) {
         case 11:
            data.writeUTF(names[slot]);
            data.writeUTF(codes[slot]);
            data.writeShort(ages[slot]);
            data.writeBoolean(maleFlags[slot]);
            entryIds[slot] = 0;
            break;
         case 20:
            data.writeInt(entryIds[slot]);
            data.writeInt(progress[slot]);
            data.writeInt(levels[slot]);
            data.writeInt(flagBits[slot]);
            break;
         case 40:
            data.writeInt(entryIds[slot]);
            data.writeInt(avatarFrames[slot]);
            break;
         case 80:
         case 81:
         case 82:
         case 83:
         case 84:
         case 85:
         case 90:
         case 91:
            data.writeInt(entryIds[slot]);
            data.writeInt(10);
            break;
         }

         data.writeInt(seriesId);
         data.writeInt(avatarsId);
         data.writeInt(clientVersion);
         data.writeUTF(this.player.getVersion());
         data.writeInt(avatarVersion);
         data.writeInt(0);
         data.write("\u0000".getBytes());
         requestBody = null;
         System.gc();
         requestBody = bytes.toByteArray();

         try {
            data.close();
         } catch (Exception e) {
            ;
         }

         try {
            bytes.close();
         } catch (Exception e) {
            ;
         }
      } catch (Exception e) {
         ;
      }

      pendingAction = action;
      busy = true;
      httpStarted = System.currentTimeMillis();

      Thread thread;
      (thread = new Thread(this)).start();
   }

   private void parseResponse() {
      if(responseBody != null) {
         try {
            ByteArrayInputStream input = new ByteArrayInputStream(responseBody);
            DataInputStream data;
            state = (data = new DataInputStream(input)).readInt();
            switch(pendingAction) {
            case 10:
            case 11:
               entryIds[slot] = data.readInt();
               break;
            case 20:
               shownFlags[slot] = true;
               break;
            case 80:
            case 81:
            case 82:
            case 83:
            case 84:
            case 85:
            case 90:
            case 91:
               rankOffset = data.readInt() + 1;
               entryCount = data.readInt();
               if(entryCount > 10) {
                  entryCount = 10;
               }

               int rowEnd = entryCount + 1;

               for(int row = 1; row < rowEnd; ++row) {
                  entryIds[row] = data.readInt();
                  avatarFrames[row] = data.readInt();
                  names[row] = data.readUTF();
                  progress[row] = data.readInt();
                  levels[row] = data.readInt();
                  flagBits[row] = data.readInt();
               }
               break;
            }

            boolean present = data.readBoolean();
            if(present) {
               avatarFrames[slot] = data.readInt();
            }

            if(present = data.readBoolean()) {
               avatarVersion = data.readInt();
               avatarCols = data.readInt();
               avatarRows = data.readInt();
               avatarCount = data.readInt();
               int length = data.readInt();
               if(length < 0 || length > data.available()) {
                  throw new IOException();
               }

               avatarBytes = null;
               System.gc();
               avatarBytes = new byte[length];

               for(int index = 0; index < length; ++index) {
                  avatarBytes[index] = (byte)data.read();
               }

               this.saveRecord(true);
            }

            if(present = data.readBoolean()) {
               String url = data.readUTF();
               String text = data.readUTF();
               if(!url.equals(noticeUrl) || !text.equals(noticeText)) {
                  noticeUrl = url;
                  noticeText = text;
                  sendPending = false;
               }
            }
         } catch (Exception e) {
            if(resultCode != 150) {
               resultCode = 140;
            }
         }
      }

   }

   public RatingScreen(GameScreen player) {
      super(0, 0, Config.screenWidth, Config.screenHeight, 0);
      this.player = player;
      avatarVersion = 0;
      avatarBytes = null;
      avatarScreen = null;
      noticeUrl = new String();
      noticeText = new String();

      for(int index = 0; index <= 0; ++index) {
         slot = 0;
         names[slot] = "";
         codes[slot] = "";
         ages[slot] = -1;
         maleFlags[slot] = true;
         entryIds[slot] = 0;
         avatarFrames[slot] = 0;
         progress[slot] = 0;
         levels[slot] = 0;
         flagBits[slot] = 0;
         extraFlags[slot] = slot != 0;
         shownFlags[slot] = false;
      }

      extraFlags[0] = false;
      slot = 0;
   }

   public final void loadRecord(boolean avatars) {
      RecordStore store = null;
      ByteArrayInputStream input = null;
      DataInputStream data = null;

      try {
         byte[] record = (store = RecordStore.openRecordStore(avatars?"avatars":"profiles", false)).getRecord(1);
         input = new ByteArrayInputStream(record);
         data = new DataInputStream(input);
         if(avatars) {
            avatarCols = data.readInt();
            avatarRows = data.readInt();
            avatarCount = data.readInt();
            int length = data.readInt();
            avatarBytes = null;
            System.gc();
            avatarBytes = new byte[length];

            for(int index = 0; index < length; ++index) {
               avatarBytes[index] = (byte)data.read();
            }

            Image image = Image.createImage(avatarBytes, 0, length);
            avatarScreen = new Sprite(image, avatarCols, avatarRows);
            avatarForm = new ListPanel(this, Game.currentFont, StringKeys.avatarTitle, spriteIndex);
            avatarForm.handleAction(StringKeys.backLabel, 6);
            avatarForm.addItem(new GridMenu(avatarScreen, 5, 4, new WrappedText(StringKeys.avatarGridLabel), 16));
            avatarBytes = null;
            System.gc();
         } else {
            slot = data.readInt();
            avatarVersion = data.readInt();
            noticeUrl = data.readUTF();
            noticeText = data.readUTF();
            sendPending = data.readBoolean();

            for(int index = 0; index <= 0; ++index) {
               names[0] = data.readUTF();
               codes[0] = data.readUTF();
               ages[0] = data.readShort();
               maleFlags[0] = data.readBoolean();
               entryIds[0] = data.readInt();
               avatarFrames[0] = data.readInt();
               progress[0] = data.readInt();
               levels[0] = data.readInt();
               flagBits[0] = data.readInt();
               extraFlags[0] = data.readBoolean();
               shownFlags[0] = data.readBoolean();
            }
         }
      } catch (RecordStoreNotFoundException e) {
         if(!avatars) {
            throw new RuntimeException("Error loading scores: " + e);
         }

         // No avatar sheet stored: avatarScreen stays null, and the next answer brings the sheet.
         avatarVersion = 0;
      } catch (Exception e) {
         e.printStackTrace();
         throw new RuntimeException(avatars?"Error loading avatars: " + e:"Error loading scores: " + e);
      } finally {
         try {
            if(store != null) {
               store.closeRecordStore();
            }
         } catch (Exception e) {
            ;
         }

         try {
            data.close();
         } catch (Exception e) {
            ;
         }

         try {
            input.close();
         } catch (Exception e) {
            ;
         }

         System.gc();
      }

   }

   public final void saveRecord(boolean avatars) {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream data = new DataOutputStream(bytes);
      RecordStore store = null;

      try {
         if(avatars) {
            data.writeInt(avatarCols);
            data.writeInt(avatarRows);
            data.writeInt(avatarCount);
            data.writeInt(avatarBytes.length);
            data.write(avatarBytes);
         } else {
            data.writeInt(slot);
            data.writeInt(avatarVersion);
            data.writeUTF(noticeUrl);
            data.writeUTF(noticeText);
            data.writeBoolean(sendPending);

            for(int index = 0; index <= 0; ++index) {
               progress[0] = this.player.getProgress();
               data.writeUTF(names[0]);
               data.writeUTF(codes[0]);
               data.writeShort(ages[0]);
               data.writeBoolean(maleFlags[0]);
               data.writeInt(entryIds[0]);
               data.writeInt(avatarFrames[0]);
               data.writeInt(progress[0]);
               data.writeInt(levels[0]);
               data.writeInt(flagBits[0]);
               data.writeBoolean(extraFlags[0]);
               data.writeBoolean(shownFlags[0]);
            }
         }

         byte[] record = bytes.toByteArray();
         store = RecordStore.openRecordStore(avatars?"avatars":"profiles", true);

         try {
            store.setRecord(1, record, 0, record.length);
         } catch (Exception e) {
            try {
               store.addRecord(record, 0, record.length);
            } catch (Exception e1) {
               ;
            }
         }
      } catch (Exception e) {
         ;
      } finally {
         try {
            if(store != null) {
               store.closeRecordStore();
            }
         } catch (Exception e) {
            ;
         }

         try {
            data.close();
         } catch (Exception e) {
            ;
         }

         try {
            bytes.close();
         } catch (Exception e) {
            ;
         }

         System.gc();
      }

      if(avatars) {
         this.saveRecord(false);
         avatarBytes = null;
         System.gc();
      }

   }

   public static boolean hasMedal(int index) {
      if(index >= 0 && index <= 31) {
         if((1 & flagBits[slot] >> index) == 1) {
            return true;
         }
         return false;
      }
      return false;
   }

   public static void awardMedal(int index, boolean flag) {
      if(index >= 0 && index <= 31) {
         flagBits[slot] |= 1 << index;
      }
   }
}
